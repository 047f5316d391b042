/*
 * Holds one grid row for ClsAlbumListSubAdapter as three slots: left, center and right. Each slot
 * has a name, a file path and a file id, and every field starts as an empty string. The adapter
 * treats a slot whose file id is empty as empty and hides it, so a last row with one or two images
 * leaves the other slots unset.
 */
package com.dalrovan.cocoam_v1;

//앨범 상세 한 줄 (왼쪽, 가운데, 오른쪽 이미지)
public class ClsAlbumListSubData {
    private String leftImageName = "";
    private String leftImageFilePath = "";
    /**
     * The file id is the key the adapter uses for this image in its selection. Two images sharing
     * an id would select and deselect together.
     */
    private String leftImageFileId = "";
    private String centerImageName = "";
    private String centerImageFilePath = "";
    private String centerImageFileId = "";
    private String rightImageName = "";
    private String rightImageFilePath = "";
    private String rightImageFileId = "";

    public String getLeftImageName() { return leftImageName; }
    public void setLeftImageName(String name) { leftImageName = name; }
    public String getLeftImageFilePath() { return leftImageFilePath; }
    public void setLeftImageFilePath(String path) { leftImageFilePath = path; }
    public String getLeftImageFileId() { return leftImageFileId; }
    public void setLeftImageFileId(String id) { leftImageFileId = id; }
    public String getCenterImageName() { return centerImageName; }
    public void setCenterImageName(String name) { centerImageName = name; }
    public String getCenterImageFilePath() { return centerImageFilePath; }
    public void setCenterImageFilePath(String path) { centerImageFilePath = path; }
    public String getCenterImageFileId() { return centerImageFileId; }
    public void setCenterImageFileId(String id) { centerImageFileId = id; }
    public String getRightImageName() { return rightImageName; }
    public void setRightImageName(String name) { rightImageName = name; }
    public String getRightImageFilePath() { return rightImageFilePath; }
    public void setRightImageFilePath(String path) { rightImageFilePath = path; }
    public String getRightImageFileId() { return rightImageFileId; }
    public void setRightImageFileId(String id) { rightImageFileId = id; }
}//ClsAlbumListSubData CLOSE
