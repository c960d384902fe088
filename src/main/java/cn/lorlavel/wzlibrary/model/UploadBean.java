/*
 * Plain data holder; toString lists all three fields, printing "null" for unset ones.
 */
package cn.lorlavel.wzlibrary.model;

/**
 * A stored file as the upload answers it; handed to the page as JSON.
 */
public class UploadBean {

    public String fileCode;
    public String filePath;
    public String fileName;

    @Override
    public String toString() {
        return "UploadBean{fileCode=" + fileCode + ", filePath=" + filePath + ", fileName=" + fileName + "}";
    }
}
