/*
 * Holds a user record made of the ud_ string fields plus a display name and an image address. Name
 * and image are backed by PrefsUtil under the keys "051" and "050". The setters write both the
 * field and the preference, and the getters fall back to the stored preference when the field is
 * null or empty, caching what they read. Both paths go through GApplication.appContext.
 */
package com.dalsavo.timer.entity;

import android.text.TextUtils;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.util.PrefsUtil;

/**
 *  @用户
 */

public class User extends BaseBean {

    private String ud_id;
    private String ud_device_id;
    private String ud_partner_uid;
    private String ud_partner_type;
    private String ud_status;
    private String  ud_created;
    private String name;   //用户名
    private String imgUrl;   //用户的图片地址


    public String getUd_id() {
        return ud_id;
    }

    public void setUd_id(String ud_id) {
        this.ud_id = ud_id;
    }

    public String getUd_device_id() {
        return ud_device_id;
    }

    public void setUd_device_id(String ud_device_id) {
        this.ud_device_id = ud_device_id;
    }

    public String getUd_partner_uid() {
        return ud_partner_uid;
    }

    public void setUd_partner_uid(String ud_partner_uid) {
        this.ud_partner_uid = ud_partner_uid;
    }

    public String getUd_partner_type() {
        return ud_partner_type;
    }

    public void setUd_partner_type(String ud_partner_type) {
        this.ud_partner_type = ud_partner_type;
    }

    public String getUd_status() {
        return ud_status;
    }

    public void setUd_status(String ud_status) {
        this.ud_status = ud_status;
    }

    public String getUd_created() {
        return ud_created;
    }

    public void setUd_created(String ud_created) {
        this.ud_created = ud_created;
    }

    /**
     * If the stored value is empty too, the field stays empty and every call reads the preferences
     * again.
     */
    public String getName() {
        if(TextUtils.isEmpty(name)){
            name = PrefsUtil.getString(GApplication.appContext, "051");
        }
        return name;
    }


    /**
     * Writes through at once, so a User created later still gets this name from getName.
     */
    public void setName(String name) {
        this.name = name;
        PrefsUtil.putString(GApplication.appContext, "051", name);

    }

    public String getImgUrl() {
        if(TextUtils.isEmpty(imgUrl)){
            imgUrl = PrefsUtil.getString(GApplication.appContext, "050");
        }
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        PrefsUtil.putString(GApplication.appContext, "050", imgUrl);
    }

    /**
     * Prints the fields as held, so name or imgUrl shows null until a getter or setter has run.
     */
    @Override
    public String toString() {
        return "User{" +
                "ud_id='" + ud_id + '\'' +
                ", ud_device_id='" + ud_device_id + '\'' +
                ", ud_partner_uid='" + ud_partner_uid + '\'' +
                ", ud_partner_type='" + ud_partner_type + '\'' +
                ", ud_status='" + ud_status + '\'' +
                ", ud_created='" + ud_created + '\'' +
                ", name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
