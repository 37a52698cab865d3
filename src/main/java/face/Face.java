/*
 * Holds one immutable protocol buffer message with eleven optional fields and converts it to and
 * from bytes through Wire. The fields are two int32 ids, a string id, seven floats for a rectangle
 * plus pitch, roll and yaw, and a bytes field. Callers fill a FaceBuilder and call build, or start
 * from newBuilder on an existing instance. The private adapter's decode reads tags into a builder,
 * while encode and encodedSize walk the same tags 1 to 11 in the same order. Any field may be
 * null, meaning absent, and tags the adapter does not know are kept as unknown fields and written
 * back on encode.
 */
package face;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Face extends Message<Face, Face.FaceBuilder> {
    /**
     * Shared codec for this message; Image's adapter also calls it for every element of its
     * repeated faces field.
     */
    public static final ProtoAdapter<Face> ADAPTER = new Face.FaceAdapter();

    private static final long serialVersionUID = 0L;

    /**
     * A field missing from decoded input is left null in the built message; neither build nor
     * decode substitutes these constants for it.
     */
    public static final Integer DEFAULT_FEATURE_ID = 0;

    public static final Integer DEFAULT_TRACK_ID = 0;

    public static final Float DEFAULT_RECT_X = 0.0F;

    public static final Float DEFAULT_RECT_Y = 0.0F;

    public static final Float DEFAULT_RECT_WIDTH = 0.0F;

    public static final Float DEFAULT_RECT_HEIGHT = 0.0F;

    public static final Float DEFAULT_PITCH = 0.0F;

    public static final Float DEFAULT_ROLL = 0.0F;

    public static final Float DEFAULT_YAW = 0.0F;

    public static final ByteString DEFAULT_FEATURE = ByteString.EMPTY;

    /**
     * The tag number in each annotation is the field's identity in encoded data and must match the
     * number used in encode, encodedSize and decode; renumbering a field makes existing encoded
     * data decode into the wrong field.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer featureId;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer trackId;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String uniqueTrackId;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float rectX;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float rectY;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float rectWidth;

    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float rectHeight;

    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float pitch;

    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float roll;

    @WireField(
            tag = 10,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float yaw;

    @WireField(
            tag = 11,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString feature;

    /**
     * Stores every argument as given, null included; unknownFields holds the bytes of unrecognised
     * tags and goes to the superclass together with ADAPTER.
     */
    public Face(Integer featureId, Integer trackId, String uniqueTrackId, Float rectX, Float rectY, Float rectWidth, Float rectHeight, Float pitch, Float roll, Float yaw, ByteString feature, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.featureId = featureId;
        this.trackId = trackId;
        this.uniqueTrackId = uniqueTrackId;
        this.rectX = rectX;
        this.rectY = rectY;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.feature = feature;
    }

    @Override
    public FaceBuilder newBuilder() {
        // Every field reference and the unknown fields are carried over, so calling build on an
        // unchanged builder yields a message equal to this one.
        FaceBuilder builder = new FaceBuilder();
        builder.featureId = this.featureId;
        builder.trackId = this.trackId;
        builder.uniqueTrackId = this.uniqueTrackId;
        builder.rectX = this.rectX;
        builder.rectY = this.rectY;
        builder.rectWidth = this.rectWidth;
        builder.rectHeight = this.rectHeight;
        builder.pitch = this.pitch;
        builder.roll = this.roll;
        builder.yaw = this.yaw;
        builder.feature = this.feature;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }


    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;

        } else if (!(other instanceof Face)) {
            return false;

        } else {
            Face o = (Face) other;
            // Unknown fields are compared first, then each field through the null-safe
            // Internal.equals; floats compare by Float.equals, so two NaN values count as equal
            // while 0.0f and -0.0f do not.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.featureId, o.featureId) && Internal.equals(this.trackId, o.trackId) && Internal.equals(this.uniqueTrackId, o.uniqueTrackId) && Internal.equals(this.rectX, o.rectX) && Internal.equals(this.rectY, o.rectY) && Internal.equals(this.rectWidth, o.rectWidth) && Internal.equals(this.rectHeight, o.rectHeight) && Internal.equals(this.pitch, o.pitch) && Internal.equals(this.roll, o.roll) && Internal.equals(this.yaw, o.yaw) && Internal.equals(this.feature, o.feature);
        }
    }


    @Override
    public int hashCode() {
        // this.hashCode is a cache inherited from Message in which 0 means not yet computed; a
        // message whose hash really works out to 0 recomputes it on every call, getting the same
        // value each time because all fields are final.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies the running value by 37 and adds the next field's hash, with a
            // null field adding 0; for example, a running value of 2 followed by featureId 5 gives
            // 2*37+5 = 79.
            result = result * 37 + (this.featureId != null ? this.featureId.hashCode() : 0);
            result = result * 37 + (this.trackId != null ? this.trackId.hashCode() : 0);
            result = result * 37 + (this.uniqueTrackId != null ? this.uniqueTrackId.hashCode() : 0);
            result = result * 37 + (this.rectX != null ? this.rectX.hashCode() : 0);
            result = result * 37 + (this.rectY != null ? this.rectY.hashCode() : 0);
            result = result * 37 + (this.rectWidth != null ? this.rectWidth.hashCode() : 0);
            result = result * 37 + (this.rectHeight != null ? this.rectHeight.hashCode() : 0);
            result = result * 37 + (this.pitch != null ? this.pitch.hashCode() : 0);
            result = result * 37 + (this.roll != null ? this.roll.hashCode() : 0);
            result = result * 37 + (this.yaw != null ? this.yaw.hashCode() : 0);
            result = result * 37 + (this.feature != null ? this.feature.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }


    @Override
    public String toString() {
        // Each present field is appended with a leading ", ", and the final replace swaps the
        // first two characters for the prefix. So featureId 3 and trackId 4 give
        // "MNFace{featureId=3, trackId=4}". With every field null the buffer is empty, replace
        // clamps its end to the length, and the result is "MNFace{}".
        StringBuilder builder = new StringBuilder();
        if (this.featureId != null) {
            builder.append(", featureId=").append(this.featureId);
        }

        if (this.trackId != null) {
            builder.append(", trackId=").append(this.trackId);
        }

        if (this.uniqueTrackId != null) {
            builder.append(", uniqueTrackId=").append(this.uniqueTrackId);
        }

        if (this.rectX != null) {
            builder.append(", rect_x=").append(this.rectX);
        }

        if (this.rectY != null) {
            builder.append(", rect_y=").append(this.rectY);
        }

        if (this.rectWidth != null) {
            builder.append(", rect_width=").append(this.rectWidth);
        }

        if (this.rectHeight != null) {
            builder.append(", rect_height=").append(this.rectHeight);
        }

        if (this.pitch != null) {
            builder.append(", pitch=").append(this.pitch);
        }

        if (this.roll != null) {
            builder.append(", roll=").append(this.roll);
        }

        if (this.yaw != null) {
            builder.append(", yaw=").append(this.yaw);
        }

        if (this.feature != null) {
            builder.append(", feature=").append(this.feature);
        }

        return builder.replace(0, 2, "MNFace{").append('}').toString();
    }

    /**
     * Mutable holder with public fields, used both by callers and by the adapter's decode; the
     * setters return this for chaining and check nothing, so any field may be left null.
     */
    public  static final class FaceBuilder extends Message.Builder<Face, FaceBuilder> {
        public Integer featureId;

        public Integer trackId;

        public String uniqueTrackId;

        public Float rectX;

        public Float rectY;

        public Float rectWidth;

        public Float rectHeight;

        public Float pitch;

        public Float roll;

        public Float yaw;

        public ByteString feature;

        public FaceBuilder() {
        }

        public Face.FaceBuilder setFeatureId(Integer featureId) {
            this.featureId = featureId;
            return this;
        }

        public Face.FaceBuilder setTrackId(Integer trackId) {
            this.trackId = trackId;
            return this;
        }

        public Face.FaceBuilder setUniqueTrackId(String uniqueTrackId) {
            this.uniqueTrackId = uniqueTrackId;
            return this;
        }

        public Face.FaceBuilder setRectX(Float rectX) {
            this.rectX = rectX;
            return this;
        }

        public Face.FaceBuilder setRectY(Float rectY) {
            this.rectY = rectY;
            return this;
        }

        public Face.FaceBuilder setRectWidth(Float rectWidth) {
            this.rectWidth = rectWidth;
            return this;
        }

        public Face.FaceBuilder setRectHeight(Float rectHeight) {
            this.rectHeight = rectHeight;
            return this;
        }

        public Face.FaceBuilder setPitch(Float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Face.FaceBuilder setRoll(Float roll) {
            this.roll = roll;
            return this;
        }

        public Face.FaceBuilder setYaw(Float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Face.FaceBuilder setFeature(ByteString feature) {
            this.feature = feature;
            return this;
        }

        @Override
        public Face build() {
            // Creates a new message from the current field values plus the unknown fields gathered
            // through addUnknownField or addUnknownFields.
            return new Face(this.featureId, this.trackId, this.uniqueTrackId, this.rectX, this.rectY, this.rectWidth, this.rectHeight, this.pitch, this.roll, this.yaw, this.feature, this.buildUnknownFields());
        }
    }

    private static final class FaceAdapter extends ProtoAdapter<Face> {
        public FaceAdapter() {
            // LENGTH_DELIMITED means a Face is written as a length-prefixed block when nested in
            // another message, as Image does with tag 4.
            super(FieldEncoding.LENGTH_DELIMITED, Face.class);
        }

        @Override
        public int encodedSize(Face value) {
            // Must equal exactly the number of bytes encode writes, because a writer nesting this
            // message uses this size as the length prefix. Wire's encodedSizeWithTag gives 0 for a
            // null value, matching encodeWithTag, which writes nothing for null.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.featureId) + ProtoAdapter.INT32.encodedSizeWithTag(2, value.trackId) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.uniqueTrackId) + ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.rectX) + ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.rectY) + ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.rectWidth) + ProtoAdapter.FLOAT.encodedSizeWithTag(7, value.rectHeight) + ProtoAdapter.FLOAT.encodedSizeWithTag(8, value.pitch) + ProtoAdapter.FLOAT.encodedSizeWithTag(9, value.roll) + ProtoAdapter.FLOAT.encodedSizeWithTag(10, value.yaw) + ProtoAdapter.BYTES.encodedSizeWithTag(11, value.feature) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Face value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.featureId);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.trackId);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.uniqueTrackId);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.rectX);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.rectY);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.rectWidth);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 7, value.rectHeight);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 8, value.pitch);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 9, value.roll);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 10, value.yaw);
            ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.feature);
            // Unknown fields kept from decoding are written after the known tags, so tags this
            // class does not declare survive a decode followed by a re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Face decode(ProtoReader reader) throws IOException {
            Face.FaceBuilder builder = new Face.FaceBuilder();
            // The token from beginMessage must be handed back to endMessage once nextTag reports
            // -1, the end of this message's bytes.
            long token = reader.beginMessage();

            while (true) {
                int tag;
                if ((tag = reader.nextTag()) == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // A tag that appears twice overwrites the earlier value through its setter, so the
                // last occurrence wins.
                switch (tag) {
                    case 1:
                        builder.setFeatureId(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.setTrackId(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.setUniqueTrackId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.setRectX(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 5:
                        builder.setRectY(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 6:
                        builder.setRectWidth(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 7:
                        builder.setRectHeight(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 8:
                        builder.setPitch(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 9:
                        builder.setRoll(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 10:
                        builder.setYaw(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 11:
                        builder.setFeature(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and stored on the builder so that encode can reproduce them; without
                        // this they would be dropped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        @Override
        public Face redact(Face value) {
            // Only unknown fields are removed; every declared field, feature and the ids included,
            // is carried over unchanged because none is marked as redacted.
            Face.FaceBuilder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
