/*
 * Holds in-memory state that screens share: the category and movie responses, a subcategory list,
 * the current user and the details of one download (file name, URL, group and folder IDs) along
 * with an in-progress flag. Access is plain getters and setters with no synchronization or
 * persistence, and setters store the references they are given.
 */
package com.calmeto.utility;

import com.calmeto.modal.CategoriesResponse;
import com.calmeto.modal.MoviesResponse;
import com.calmeto.modal.UserData;

import java.util.ArrayList;
import java.util.List;

public class LocalData {
    /**
     * Starts as an empty object rather than null, so getCategoriesResponse is non-null until a
     * caller sets null.
     */
    private CategoriesResponse categoriesResponse = new CategoriesResponse();
    private List<CategoriesResponse> subCategories = new ArrayList<>();
    private MoviesResponse moviesResponse = new MoviesResponse();
    private boolean isDownloadInProgress = false;
    /**
     * Each defaults to the empty string, so getters return "" rather than null before any setter
     * is called.
     */
    private String fileName = "", url = "", groupID = "", folderID = "";
    /**
     * Left null until setUserData is called, unlike the other object fields.
     */
    private UserData userData;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        isDownloadInProgress = downloadInProgress;
    }

    public CategoriesResponse getCategoriesResponse() {
        return categoriesResponse;
    }

    public void setCategoriesResponse(CategoriesResponse categoriesResponse) {
        this.categoriesResponse = categoriesResponse;
    }

    public List<CategoriesResponse> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(List<CategoriesResponse> subCategories) {
        this.subCategories = subCategories;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
