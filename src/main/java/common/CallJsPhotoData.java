/*
 * Plain holder pairing a source image URL with its processed cached URL; both fields are public
 * and mutable.
 */
package common;

/**
 * native 调用js 返回图片的格式
 *
 */
class CallJsPhotoData {

    //原图
    public String sourceUrl;

    //经过翻转和压缩处理的图片url
    public String cacheUrl;

    public CallJsPhotoData(String sourceUrl, String cacheUrl) {

        this.sourceUrl = sourceUrl;
        this.cacheUrl = cacheUrl;
    }
}
