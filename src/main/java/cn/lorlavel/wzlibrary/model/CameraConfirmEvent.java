package cn.lorlavel.wzlibrary.model;

/**
 * Posted when the taken photo is confirmed on the preview screen.
 */
public class CameraConfirmEvent {
}
