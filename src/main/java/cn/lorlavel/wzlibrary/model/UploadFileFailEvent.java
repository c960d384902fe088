package cn.lorlavel.wzlibrary.model;

/**
 * Posted when the backend answers an upload with code "1099".
 */
public class UploadFileFailEvent {
}
