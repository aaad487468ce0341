/*
 * BaseResult plus one photo field, set by fastjson through setPhoto when the upload reply is
 * parsed.
 */
package com.ixsadex.weathernow.network.result;

/**
 * UploadUserPhoto's reply: the path of the stored photo.
 */
public class UploadAvatarResult extends BaseResult {
    private String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
