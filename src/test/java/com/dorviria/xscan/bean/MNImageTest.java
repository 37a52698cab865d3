/*
 * Checks how MNImage and MNFace are encoded for the face service, as protobuf bytes read back with
 * the elrefen adapters and as JSON, and that both survive Java serialization. setUp builds imageA,
 * which has a size and two faces, and imageB, which has no bitmap info and one bare face, so the
 * tests can compare full fields with missing ones. The post messages group faces by feature id,
 * and the common message adds the device id, plus the location when permission allows.
 */
package com.dorviria.xscan.bean;

import android.Manifest;
import android.app.Application;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorviria.xscan.MNScanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import elrefen.MNImagesMsg;
import okio.ByteString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images and faces encoded for the face service, read back with the protobuf adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class MNImageTest {

    private MNImage imageA, imageB;

    /**
     * Builds a face with the given fields and a fixed trackId. Passing null leaves rect, faceRect,
     * the angles or the features unset, so their defaults can be tested.
     */
    private static MNFace face(int featureId, RectF rect, RectF faceRect, float[] euler, byte[] features) {
        MNFace face = new MNFace();
        face.featureId = featureId;
        face.rect = rect;
        face.faceRect = faceRect;
        face.eulerAngles = euler;
        face.features = features;
        face.trackId = 3;
        return face;
    }

    @Before
    public void setUp() {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
        imageA = new MNImage();
        imageA.imgId = "A";
        imageA.bitmapInfo = new MNImage.BitmapInfo(new File("a.png"), 100, 200);
        // The first face has both rect and faceRect; the second has only faceRect, as a detector
        // gives. This lets the tests show which rectangle wins.
        imageA.faces = Arrays.asList(
                face(7, new RectF(10, 20, 110, 220), new RectF(0, 0, 1, 1), new float[]{1, 2, 3}, new byte[]{5, -5}),
                face(9, null, new RectF(1, 2, 4, 8), new float[]{1}, null));
        imageB = new MNImage();
        imageB.imgId = "B";
        imageB.faces = Arrays.asList(face(9, null, null, null, null));
    }

    @Test
    public void imageProtoCarriesSizeAndFaces() throws Exception {
        elrefen.MNImage decoded = elrefen.MNImage.ADAPTER.decode(MNImage.generateImageProto(imageA));
        assertEquals("A", decoded.imgId);
        assertEquals(100f, decoded.image_width, 0);
        assertEquals(200f, decoded.image_height, 0);
        assertEquals(2, decoded.faces.size());
        elrefen.MNFace first = decoded.faces.get(0);
        // rect wins over faceRect, corners become origin and size
        assertEquals(Arrays.asList(10f, 20f, 100f, 200f), Arrays.asList(first.rect_x, first.rect_y, first.rect_width, first.rect_height));
        assertEquals(Arrays.asList(1f, 2f, 3f), Arrays.asList(first.pitch, first.yaw, first.roll));
        assertEquals(ByteString.of((byte) 5, (byte) -5), first.feature);
        assertEquals(7, (int) first.featureId);
        // The trackId set on the face is not carried: uniqueTrackId decodes as empty.
        assertEquals("", first.uniqueTrackId);
        elrefen.MNFace second = decoded.faces.get(1);
        // faceRect (1,2)-(4,8) becomes origin 1,2 with size 3 by 6. A one-element angle array
        // leaves all three angles at 0, and null features encode as an empty byte string.
        assertEquals(Arrays.asList(1f, 2f, 3f, 6f), Arrays.asList(second.rect_x, second.rect_y, second.rect_width, second.rect_height));
        assertEquals(Arrays.asList(0f, 0f, 0f), Arrays.asList(second.pitch, second.yaw, second.roll));
        assertEquals(ByteString.EMPTY, second.feature);

        // A face with no rect encodes a width of 0, an image without bitmap info an image width of
        // 0, and null input returns null bytes.
        elrefen.MNFace bare = elrefen.MNFace.ADAPTER.decode(MNFace.generateFacePB(imageB.faces.get(0)));
        assertEquals(0f, bare.rect_width, 0);
        assertEquals(0f, elrefen.MNImage.ADAPTER.decode(MNImage.generateImageProto(imageB)).image_width, 0);
        assertNull(MNFace.generateFacePB(null));
        assertNull(MNImage.generateImageProto(null));
    }

    @Test
    public void postProtoGroupsFacesByFeatureIdThenImage() throws Exception {
        MNLocation location = new MNLocation();
        location.latitude = 30.5f;
        location.longitude = 114.25f;
        List<MNImage> images = Arrays.asList(imageA, imageB);
        // With ids 7 and 9, each id in turn emits every image holding only its faces of that id.
        // That gives four entries: A with face 7, B with none, then A and B each with face 9.
        MNImagesMsg msg = MNImagesMsg.ADAPTER.decode(MNImage.generatePostPB(images, Arrays.asList(7, 9), location));
        assertEquals(30.5f, msg.location_lat, 0);
        assertEquals(114.25f, msg.location_lng, 0);
        // The message version is the running SDK_INT.
        assertEquals(Build.VERSION.SDK_INT, (int) msg.version);
        assertEquals(4, msg.imgs.size());
        int[][] expected = {{1, 7}, {0, 0}, {1, 9}, {1, 9}};
        String[] ids = {"A", "B", "A", "B"};
        for (int i = 0; i < 4; i++) {
            elrefen.MNImage image = msg.imgs.get(i);
            assertEquals(ids[i], image.imgId);
            assertEquals(expected[i][0], image.faces.size());
            if (expected[i][0] == 1) assertEquals(expected[i][1], (int) image.faces.get(0).featureId);
        }

        // Without ids, each image appears once with all its faces, three in total. Without a
        // location the latitude stays 0.
        MNImagesMsg all = MNImagesMsg.ADAPTER.decode(MNImage.generatePostPB(images, null, null));
        assertEquals(2, all.imgs.size());
        assertEquals(3, all.imgs.get(0).faces.size() + all.imgs.get(1).faces.size());
        assertEquals(0f, all.location_lat, 0);
        // The JSON-string form names imgId=B for id 9, since B's only face has that id.
        assertTrue(MNImage.generatePostPBJson(images, Arrays.asList(9), location).contains("imgId=B"));
    }

    @Test
    public void imagesAndFacesSurviveJavaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The round trip through object streams must keep the RectF values and leave the missing
        // rect null.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(imageA);
        }
        MNImage copy = (MNImage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(200, copy.bitmapInfo.mHeight);
        assertEquals(new RectF(10, 20, 110, 220), copy.faces.get(0).rect);
        assertEquals(new RectF(1, 2, 4, 8), copy.faces.get(1).faceRect);
        assertNull(copy.faces.get(1).rect);
    }

    @Test
    public void commonProtoCarriesTheDeviceLocationWhenPermitted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's id refused though the permission is granted, as on Android 10 and later
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is granted but the telephony shadow refuses it, so device_id must come
        // from ANDROID_ID.
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        MNImagesMsg before = MNImagesMsg.ADAPTER.decode(MNImage.generateCommonPB(Arrays.asList(imageA, imageB)));
        // Without location permission, the latitude stays 0.
        assertEquals(0f, before.location_lat, 0);
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(before.imgs.get(0).imgId, before.imgs.get(1).imgId));
        assertEquals("android-7", before.device_id);

        // Granting fine location, with an enabled GPS provider and a last known fix, makes
        // generateCommonPB carry that fix as floats.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MNImagesMsg after = MNImagesMsg.ADAPTER.decode(MNImage.generateCommonPB(Arrays.asList(imageA)));
        assertEquals(31.25f, after.location_lat, 0);
        assertEquals(121.5f, after.location_lng, 0);
    }

    @Test
    public void jsonFormsFollowTheSameRules() throws Exception {
        // The JSON form gives sizes, rect widths, named Euler angles and a Base64 feature, and
        // leaves out uniqueTrackId.
        JSONObject a = MNImage.generateJsonImgs(imageA);
        assertEquals(100, a.getJSONObject("imgSize").getInt("w"));
        JSONObject face = a.getJSONArray("faces").getJSONObject(0);
        assertEquals(100, face.getJSONObject("rect").getInt("w"));
        assertEquals(2.0, face.getJSONObject("eulerAngles").getDouble("yaw"), 0);
        assertArrayEquals(new byte[]{5, -5}, android.util.Base64.decode(face.getString("feature"), 0));
        assertFalse(face.has("uniqueTrackId"));
        JSONObject second = a.getJSONArray("faces").getJSONObject(1);
        // a face with only faceRect, as detected, takes its position from it; one with neither has none
        JSONObject rect = second.getJSONObject("rect");
        assertEquals(Arrays.asList(1.0, 2.0, 3.0, 6.0), Arrays.asList(rect.getDouble("x"), rect.getDouble("y"), rect.getDouble("w"), rect.getDouble("h")));
        // A one-element angle array gives an empty eulerAngles object rather than zeros.
        assertEquals(0, second.getJSONObject("eulerAngles").length());
        JSONObject b = MNImage.generateJsonImgs(imageB);
        // imageB has no bitmap info, so it has no imgSize, and its bare face has no rect.
        assertFalse(b.has("imgSize"));
        assertFalse(b.getJSONArray("faces").getJSONObject(0).has("rect"));

        MNLocation location = new MNLocation();
        location.latitude = 1.5f;
        // With only id 9, both images stay in imgs, but imageA keeps just its face with id 9.
        JSONObject post = MNImage.generatePostJson(Arrays.asList(imageA, imageB), Arrays.asList(9), location);
        assertEquals(1.5, post.getJSONObject("location").getDouble("lat"), 0);
        JSONArray imgs = post.getJSONArray("imgs");
        assertEquals(2, imgs.length());
        assertEquals(1, imgs.getJSONObject(0).getJSONArray("faces").length());
        // A null location produces null JSON.
        assertNull(MNLocation.generateJson(null));
    }
}
