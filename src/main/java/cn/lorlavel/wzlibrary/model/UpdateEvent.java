/*
 * Event carrying one UploadBean; the field is public, so the getter is not its only access.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * Posted after an image upload succeeded.
 */
public class UpdateEvent {

    public UploadBean uploadBean;

    public UpdateEvent(UploadBean uploadBean) {
        this.uploadBean = uploadBean;
    }

    public UploadBean getUploadBean() {
        return uploadBean;
    }
}
