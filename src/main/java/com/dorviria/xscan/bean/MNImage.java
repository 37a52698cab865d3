/*
 * Image record with an id, its faces and size information, plus static encoders for sending images
 * to the face search server. Each image becomes an elrefen.MNImage protobuf, with every face
 * converted by MNFace.generateInternalFacePB. Batches are wrapped in an MNImagesMsg that also
 * carries location, device id, phone model and SDK version. When a feature id list is given, the
 * batch and JSON builders first narrow each image to the faces with that id through
 * findImageByFeatureId. A debug text form and JSON forms follow the same structure.
 */
package com.dorviria.xscan.bean;

import android.graphics.Bitmap;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dorviria.xscan.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import elrefen.MNImagesMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体内的图片基础数据
 * <p/>
 */
@Keep
public class MNImage implements Serializable {
    /**
     * Keep this in step with changes to the serialized fields; BitmapInfo and the MNFace list are
     * serialized with the image.
     */
    private static final long serialVersionUID = 3L;

    /**
     * 提供图片具体信息
     * 图片路径和图片宽高
     */
    public static class BitmapInfo implements Serializable {
        public BitmapInfo() {
        }

        /**
         * Records where the image file lives and its pixel size, which the encoders prefer over
         * the bitmap.
         */
        public BitmapInfo(File file, int width, int height) {
            this.mFile = file;
            this.mWidth = width;
            this.mHeight = height;
        }

        public File mFile;
        public int mWidth;
        public int mHeight;
    }

    /**
     * 图片id
     */
    public String imgId;
    /**
     * 图片所包含的人脸{@link MNFace}
     */
    public List<MNFace> faces;
    /**
     * 图片的内存位图
     *
     * @deprecated 请使用 {@link #bitmapInfo}
     * @see #bitmapInfo
     */
    @Deprecated
    public Bitmap bitmap;

    /**
     * 图片具体信息
     * 图片路径和图片宽高
     */
    public BitmapInfo bitmapInfo;

    /**
     * 将要传递给人脸搜索服务器的图片信息
     */
    public static byte[] generateImageProto(MNImage img) {
        // Returns null only for a null image; otherwise it returns the encoded message.
        elrefen.MNImage cImg = generateInteralPB(img);
        if (cImg == null) {
            return null;
        }
        return elrefen.MNImage.ADAPTER.encode(cImg);
    }

    /**
     * Image size comes from bitmapInfo first, then the deprecated bitmap, else 0 by 0; faces are
     * converted in list order.
     */
    private static elrefen.MNImage generateInteralPB(MNImage img) {
        if (img == null) {
            return null;
        }

        elrefen.MNImage.Builder builder = new elrefen.MNImage.Builder();
        builder.imgId(TextUtils.isEmpty(img.imgId) ? "" : img.imgId);
        if (img.bitmapInfo != null) {
            builder.image_width((float) img.bitmapInfo.mWidth);
            builder.image_height((float) img.bitmapInfo.mHeight);
        } else if (img.bitmap != null) {
            builder.image_width((float) img.bitmap.getWidth());
            builder.image_height((float) img.bitmap.getHeight());
        } else {
            builder.image_width(0f);
            builder.image_height(0f);
        }
        // With null or empty faces, the message gets an empty face list.
        List<elrefen.MNFace> faces = new ArrayList<>();
        if (img.faces != null) {
            if (!img.faces.isEmpty()) {
                for (MNFace f : img.faces) {
                    elrefen.MNFace cFace = MNFace.generateInternalFacePB(f);
                    faces.add(cFace);
                }
            }
        }
        builder.faces(faces);
        return builder.build();
    }


    /**
     * 将所有图片连同位置和设备信息编码
     */
    public static byte[] generateCommonPB(Iterable<MNImage> mnImages) {
        // Unlike generatePostPB, the location here is always read fresh through a new MNLocation.
        elrefen.MNImagesMsg.Builder builder = new elrefen.MNImagesMsg.Builder();

        MNLocation mnLocation = new MNLocation();

        builder.location_lat(mnLocation.latitude);
        builder.location_lng(mnLocation.longitude);
        builder.device_id(Utils.getDeviceId());
        builder.phone_model(Utils.getPhoneModel());
        builder.version(Utils.getSdkVersion());

        List<elrefen.MNImage> mImgs = new ArrayList<>();
        // A null iterable yields a message with an empty image list.
        if (mnImages != null) {

            Iterator<MNImage> iterator = mnImages.iterator();
            while (iterator.hasNext()) {
                MNImage mnImage = iterator.next();
                elrefen.MNImage cImage = generateInteralPB(mnImage);
                mImgs.add(cImage);
            }
        }
        builder.imgs(mImgs);

        elrefen.MNImagesMsg iMsg = builder.build();

        return elrefen.MNImagesMsg.ADAPTER.encode(iMsg);
    }

    /**
     * @param imgs     所有图片
     * @return 编码后的图片数据
     * @see #generatePostPB(List, List, MNLocation)
     */
    public static byte[] generatePostPB(List<MNImage> imgs) {
        MNLocation mnLocation = new MNLocation();

        // With no feature ids, every image is encoded whole, together with the current location.
        return generatePostPB(imgs, null, mnLocation);
    }


    public static byte[] generatePostPB(List<MNImage> imgs, List<Integer> featureIds, MNLocation location) {
        elrefen.MNImagesMsg.Builder builder = new elrefen.MNImagesMsg.Builder();

        // A null location falls back to the message's default lat and lng constants.
        if (location != null) {
            builder.location_lat(location.latitude);
            builder.location_lng(location.longitude);
        } else {
            builder.location_lat(elrefen.MNImagesMsg.DEFAULT_LOCATION_LAT);
            builder.location_lng(elrefen.MNImagesMsg.DEFAULT_LOCATION_LNG);
        }

        builder.device_id(Utils.getDeviceId());
        builder.version(Utils.getSdkVersion());
        builder.phone_model(Utils.getPhoneModel());

        List<elrefen.MNImage> mImgs = new ArrayList<>();
        if (imgs != null) {

            Iterator<MNImage> iterator;
            // Ids form the outer loop and images the inner one, so the output is grouped by id and
            // each image appears once per id. For example, two images and ids [5, 7] give four
            // entries, with id 5's two coming first.
            if (featureIds != null && !featureIds.isEmpty()) {
                for (Integer featureId : featureIds) {
                    iterator = imgs.iterator();
                    while (iterator.hasNext()) {
                        MNImage mnImage = iterator.next();
                        MNImage target = findImageByFeatureId(mnImage, featureId);
                        // findImageByFeatureId returns null only for a null image, so non-null
                        // images are always added, possibly with an empty face list.
                        if (target != null) {
                            elrefen.MNImage cImage = generateInteralPB(target);
                            mImgs.add(cImage);
                        }
                    }
                }
            } else {
                iterator = imgs.iterator();
                while (iterator.hasNext()) {
                    MNImage mnImage = iterator.next();
                    elrefen.MNImage cImage = generateInteralPB(mnImage);
                    mImgs.add(cImage);
                }
            }
        }
        builder.imgs(mImgs);

        elrefen.MNImagesMsg iMsg = builder.build();
        return elrefen.MNImagesMsg.ADAPTER.encode(iMsg);
    }

    /**
     * Keeps only the faces whose featureId matches, in a new MNImage that shares imgId, bitmapInfo
     * and bitmap with the source. For example, faces with ids 5, 7 and 5 filtered by 5 leave two
     * faces. An image with null or empty faces is returned as it is.
     */
    private static MNImage findImageByFeatureId(MNImage image, int featureId) {

        if (image == null) {
            return null;
        }
        if (image.faces != null && !image.faces.isEmpty()) {
            //过滤出对应 featureId 的人脸数据
            List<MNFace> faces = new ArrayList<>();
            Iterator<MNFace> iterator = image.faces.iterator();
            while (iterator.hasNext()) {
                MNFace face = iterator.next();
                if (face.featureId == featureId) {
                    faces.add(face);
                }
            }

            MNImage mnImage = new MNImage();
            mnImage.faces = faces;
            mnImage.imgId = image.imgId;
            mnImage.bitmapInfo = image.bitmapInfo;
            mnImage.bitmap = image.bitmap;

            return mnImage;
        } else {
            return image;
        }
    }

    //only for debug
    public static String generatePostPBJson(List<MNImage> imgs, List<Integer> featureIds, MNLocation location) {
        // This mirrors generatePostPB, but a null location becomes a fresh MNLocation, null or
        // empty imgs leave imgs unset, and the result is the message's toString text instead of
        // bytes.
        elrefen.MNImagesMsg.Builder builder = new elrefen.MNImagesMsg.Builder();

        MNLocation mnLocation;
        if (location == null) {
            mnLocation = new MNLocation();
        } else {
            mnLocation = location;
        }

        builder.location_lat(mnLocation.latitude);
        builder.location_lng(mnLocation.longitude);
        builder.device_id(Utils.getDeviceId());
        builder.phone_model(Utils.getPhoneModel());
        builder.version(Utils.getSdkVersion());

        if (imgs != null) {
            if (!imgs.isEmpty()) {
                List<elrefen.MNImage> mImgs = new ArrayList<>();
                Iterator<MNImage> iterator;
                if (featureIds != null && !featureIds.isEmpty()) {
                    for (Integer featureId : featureIds) {
                        iterator = imgs.iterator();
                        while (iterator.hasNext()) {
                            MNImage mnImage = iterator.next();
                            MNImage target = findImageByFeatureId(mnImage, featureId);
                            if (target != null) {
                                elrefen.MNImage cImage = generateInteralPB(target);
                                mImgs.add(cImage);
                            }
                        }
                    }
                } else {
                    iterator = imgs.iterator();
                    while (iterator.hasNext()) {
                        MNImage mnImage = iterator.next();
                        elrefen.MNImage cImage = generateInteralPB(mnImage);
                        mImgs.add(cImage);
                    }

                }
                builder.imgs(mImgs);

            }
        }

        elrefen.MNImagesMsg iMsg = builder.build();

        return iMsg.toString();

    }



    /**
     * imgSize is added only when bitmapInfo or bitmap exists, bitmapInfo winning, while faces is
     * always present, as an empty array when there are none.
     */
    public static JSONObject generateJsonImgs(MNImage img) throws JSONException, UnsupportedEncodingException {
        if (img == null) {
            return null;
        }
        JSONObject jobj = new JSONObject();
        if (img.bitmapInfo != null) {
            JSONObject jImgSize = new JSONObject();

            jImgSize.put("w", img.bitmapInfo.mWidth);
            jImgSize.put("h", img.bitmapInfo.mHeight);

            jobj.put("imgSize", jImgSize);
        } else if (img.bitmap != null) {
            JSONObject jImgSize = new JSONObject();

            jImgSize.put("w", img.bitmap.getWidth());
            jImgSize.put("h", img.bitmap.getHeight());

            jobj.put("imgSize", jImgSize);
        }
        jobj.put("imgId", img.imgId);

        JSONArray fArr = new JSONArray();
        if (img.faces != null) {
            if (!img.faces.isEmpty()) {
                for (MNFace f : img.faces) {
                    JSONObject fObj = MNFace.generateJson(f);
                    fArr.put(fObj);
                }
            }
        }

        jobj.put("faces", fArr);
        return jobj;
    }

    public static JSONObject generatePostJson(List<MNImage> imgs, List<Integer> featureIds, MNLocation location) throws UnsupportedEncodingException, JSONException {
        // The JSON always has a location, read fresh when none is given; imgs is left out when the
        // list is null. The id-then-image order and filtering match generatePostPB.
        JSONObject jobj = new JSONObject();
        if (location == null) {
            location = new MNLocation();
        }
        JSONObject fObj = MNLocation.generateJson(location);

        jobj.put("location", fObj);

        if (imgs != null) {

            JSONArray jArray = new JSONArray();
            if (featureIds == null || featureIds.isEmpty()) {

                Iterator<MNImage> iterator = imgs.iterator();
                while (iterator.hasNext()) {
                    MNImage nImage = iterator.next();
                    JSONObject jImage = generateJsonImgs(nImage);
                    jArray.put(jImage);
                }
            } else {
                //按featureId过滤每张图片的人脸
                Iterator<MNImage> iterator;
                for (Integer featureId : featureIds) {
                    iterator = imgs.iterator();
                    while (iterator.hasNext()) {
                        MNImage mnImage = iterator.next();
                        MNImage target = findImageByFeatureId(mnImage, featureId);
                        if (target != null) {
                            JSONObject jImage = generateJsonImgs(target);
                            jArray.put(jImage);
                        }
                    }
                }
            }
            jobj.put("imgs", jArray);
        }

        return jobj;
    }

}
