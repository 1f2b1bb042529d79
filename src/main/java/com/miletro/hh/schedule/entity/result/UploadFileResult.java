package com.miletro.hh.schedule.entity.result;

/**
 * @desc: 上传文件返回
 */
public class UploadFileResult extends BaseResult {

    private String url;// 文件相对路径

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
