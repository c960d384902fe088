package cn.lorlavel.wzlibrary.model;

/**
 * Posted when a downloaded H5 bundle has been unzipped.
 */
public class UpdateFinishEvent {
}
