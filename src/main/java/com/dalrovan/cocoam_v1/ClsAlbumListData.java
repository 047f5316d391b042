/*
 * Holds one album folder entry for ClsAlbumListAdapter. It carries the title, the folder path, the
 * path and id of the image shown for the folder, and the number of files in it.
 */
package com.dalrovan.cocoam_v1;

public class ClsAlbumListData {
    private String title = "";
    private Long thumbnailUri = 0L;//폴더의 최신 이미지 _id
    private String path = "";//폴더 경로
    private String filePath = "";//최신 이미지 경로
    /**
     * Fields start as empty strings and zero, so getters return non-null values unless a setter
     * was given null.
     */
    private Long listFileCnt = 0L;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Long getThumbnailUri() { return thumbnailUri; }
    public void setThumbnailUri(Long thumbnailUri) { this.thumbnailUri = thumbnailUri; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public Long getListFileCnt() { return listFileCnt; }
    public void setListFileCnt(Long listFileCnt) { this.listFileCnt = listFileCnt; }
}//ClsAlbumListData CLOSE
