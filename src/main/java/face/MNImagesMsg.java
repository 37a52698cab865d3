/*
 * Defines a protobuf message that carries two float coordinates, a repeated list of Image
 * messages, a device id string, an int32 version and a phone model string. Instances are immutable
 * and are made through the Builder. The nested adapter writes fields in tag order 1 to 6 and then
 * any unknown bytes. It decodes by feeding each tag into a Builder, and newBuilder copies a
 * message back into a Builder so it can be changed and rebuilt. The hash code is computed once and
 * kept in the inherited hashCode field.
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
import java.util.List;

import okio.ByteString;

public final class MNImagesMsg extends Message<MNImagesMsg, MNImagesMsg.Builder> {
    /**
     * The constructor passes this adapter to the superclass, so it must be set before any instance
     * is built; the static initialiser guarantees that.
     */
    public static final ProtoAdapter<MNImagesMsg> ADAPTER = new ProtoAdapter_MNImagesMsg();
    private static final long serialVersionUID = 0L;
    public static final Float DEFAULT_LOCATION_LAT = 0.0F;
    public static final Float DEFAULT_LOCATION_LNG = 0.0F;
    public static final Integer DEFAULT_VERSION = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FLOAT")
    public final Float location_lat;
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#FLOAT")
    public final Float location_lng;
    @WireField(tag = 3, adapter = "elrefen.MNImage#ADAPTER", label = WireField.Label.REPEATED)
    public final List<Image> imgs;
    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String device_id;
    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer version;
    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String phone_model;

    /**
     * The list is copied into an unmodifiable list, so later edits to the Builder's list never
     * reach this message.
     */
    public MNImagesMsg(Float location_lat, Float location_lng, List<Image> imgs, String device_id, Integer version, String phone_model, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.location_lat = location_lat;
        this.location_lng = location_lng;
        this.imgs = Internal.immutableCopyOf("imgs", imgs);
        this.device_id = device_id;
        this.version = version;
        this.phone_model = phone_model;
    }

    public MNImagesMsg.Builder newBuilder() {
        MNImagesMsg.Builder builder = new MNImagesMsg.Builder();
        builder.location_lat = this.location_lat;
        builder.location_lng = this.location_lng;
        // A mutable copy, so adding to the builder's list leaves this message's imgs unchanged.
        builder.imgs = Internal.copyOf("imgs", this.imgs);
        builder.device_id = this.device_id;
        builder.version = this.version;
        builder.phone_model = this.phone_model;
        // Carrying unknown fields over means a rebuilt message still re-encodes the tags this
        // class does not recognise.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof MNImagesMsg)) {
            return false;
        } else {
            MNImagesMsg o = (MNImagesMsg) other;
            // Unknown fields take part in equality, so two messages with the same known fields but
            // different unrecognised bytes are unequal; imgs is compared directly because the
            // constructor always stores a list there.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.location_lat, o.location_lat) && Internal.equals(this.location_lng, o.location_lng) && this.imgs.equals(o.imgs) && Internal.equals(this.device_id, o.device_id) && Internal.equals(this.version, o.version) && Internal.equals(this.phone_model, o.phone_model);
        }
    }

    public int hashCode() {
        // Zero means not yet computed; a message whose real hash is 0 is recomputed on each call
        // but always yields the same value.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, with null counted as 0,
            // so field order affects the result.
            result = result * 37 + (this.location_lat != null ? this.location_lat.hashCode() : 0);
            result = result * 37 + (this.location_lng != null ? this.location_lng.hashCode() : 0);
            result = result * 37 + this.imgs.hashCode();
            result = result * 37 + (this.device_id != null ? this.device_id.hashCode() : 0);
            result = result * 37 + (this.version != null ? this.version.hashCode() : 0);
            result = result * 37 + (this.phone_model != null ? this.phone_model.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Each present field is appended with a leading ", ", and an empty imgs list is skipped like a
     * null field.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.location_lat != null) {
            builder.append(", location_lat=").append(this.location_lat);
        }

        if (this.location_lng != null) {
            builder.append(", location_lng=").append(this.location_lng);
        }

        if (!this.imgs.isEmpty()) {
            builder.append(", imgs=").append(this.imgs);
        }

        if (this.device_id != null) {
            builder.append(", device_id=").append(this.device_id);
        }

        if (this.version != null) {
            builder.append(", version=").append(this.version);
        }

        if (this.phone_model != null) {
            builder.append(", phone_model=").append(this.phone_model);
        }

        // The first two characters, the leading ", ", are replaced by the prefix; with only
        // version=3 set, ", version=3" becomes "MNImagesMsg{version=3}", and with nothing set the
        // result is "MNImagesMsg{}".
        return builder.replace(0, 2, "MNImagesMsg{").append('}').toString();
    }

    private static final class ProtoAdapter_MNImagesMsg extends ProtoAdapter<MNImagesMsg> {
        public ProtoAdapter_MNImagesMsg() {
            // LENGTH_DELIMITED is how this message is framed when it is nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, MNImagesMsg.class);
        }

        public int encodedSize(MNImagesMsg value) {
            // Must agree with encode byte for byte; null fields add nothing, and the repeated
            // adapter counts one tagged entry per image.
            return ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.location_lat) + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.location_lng) + Image.ADAPTER.asRepeated().encodedSizeWithTag(3, value.imgs) + ProtoAdapter.STRING.encodedSizeWithTag(4, value.device_id) + ProtoAdapter.INT32.encodedSizeWithTag(5, value.version) + ProtoAdapter.STRING.encodedSizeWithTag(6, value.phone_model) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, MNImagesMsg value) throws IOException {
            ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.location_lat);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.location_lng);
            Image.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.imgs);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.device_id);
            ProtoAdapter.INT32.encodeWithTag(writer, 5, value.version);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.phone_model);
            // Unknown fields are written after all known tags, so they survive a decode and encode
            // round trip.
            writer.writeBytes(value.unknownFields());
        }

        public MNImagesMsg decode(ProtoReader reader) throws IOException {
            MNImagesMsg.Builder builder = new MNImagesMsg.Builder();
            // The token marks this message's bounds; endMessage must get the same token once the
            // tag loop finishes.
            long token = reader.beginMessage();

            // The outer loop body runs only once: it returns as soon as the tag loop ends.
            while (true) {
                int tag;
                while ((tag = reader.nextTag()) != -1) {
                    switch (tag) {
                        case 1:
                            builder.setLocationLat((Float) ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 2:
                            builder.setLocationLng((Float) ProtoAdapter.FLOAT.decode(reader));
                            break;
                        case 3:
                            // Each tag-3 entry appends one image, so repeated entries keep the
                            // order they had on the wire.
                            builder.imgs.add(Image.ADAPTER.decode(reader));
                            break;
                        case 4:
                            builder.setDeviceId((String) ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.setVersion((Integer) ProtoAdapter.INT32.decode(reader));
                            break;
                        case 6:
                            builder.setPhoneModel((String) ProtoAdapter.STRING.decode(reader));
                            break;
                        // Unrecognised tags are read in their raw encoding and kept on the builder
                        // instead of being dropped.
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }

                reader.endMessage(token);
                return builder.build();
            }
        }

        /**
         * Each image is redacted through the Image adapter and unknown fields are cleared, while
         * the scalar fields are copied unchanged.
         */
        public MNImagesMsg redact(MNImagesMsg value) {
            MNImagesMsg.Builder builder = value.newBuilder();
            Internal.redactElements(builder.imgs, Image.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Fields are public and mutable, so callers may set them directly or through the chained
     * setters.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<MNImagesMsg, MNImagesMsg.Builder> {
        public Float location_lat;
        public Float location_lng;
        public List<Image> imgs;
        public String device_id;
        public Integer version;
        public String phone_model;

        public Builder() {
            // Starts with an empty mutable list so that decode can append images one by one.
            this.imgs = Internal.newMutableList();
        }

        public MNImagesMsg.Builder setLocationLat(Float location_lat) {
            this.location_lat = location_lat;
            return this;
        }

        public MNImagesMsg.Builder setLocationLng(Float location_lng) {
            this.location_lng = location_lng;
            return this;
        }

        public MNImagesMsg.Builder setImgs(List<Image> imgs) {
            // Null elements are rejected here, but the caller's list is stored as is; it is copied
            // only when build runs.
            Internal.checkElementsNotNull(imgs);
            this.imgs = imgs;
            return this;
        }

        public MNImagesMsg.Builder setDeviceId(String device_id) {
            this.device_id = device_id;
            return this;
        }

        public MNImagesMsg.Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public MNImagesMsg.Builder setPhoneModel(String phone_model) {
            this.phone_model = phone_model;
            return this;
        }

        public MNImagesMsg build() {
            // buildUnknownFields gathers whatever addUnknownField or addUnknownFields added,
            // including fields from decode and from newBuilder.
            return new MNImagesMsg(this.location_lat, this.location_lng, this.imgs, this.device_id, this.version, this.phone_model, this.buildUnknownFields());
        }
    }
}
