/*
 * Immutable protobuf message that carries a latitude/longitude pair, a repeated list of MNImage
 * entries, a device id, an int32 version and a phone model. Values are created through Builder,
 * and the nested adapter exposed as ADAPTER turns them into wire bytes and back. Decoding fills a
 * fresh Builder tag by tag and finishes with build(), so both paths produce the same immutable
 * lists. Tags the adapter does not recognise are kept as raw bytes, take part in equals and
 * hashCode, and are written back out on encode.
 */
package elrefen;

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
  public static final ProtoAdapter<MNImagesMsg> ADAPTER = new ProtoAdapter_MNImagesMsg();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are the proto zero values, but nothing in this class puts them into null
   * fields, so an unset field stays null.
   */
  public static final Float DEFAULT_LOCATION_LAT = 0.0f;

  public static final Float DEFAULT_LOCATION_LNG = 0.0f;

  public static final String DEFAULT_DEVICE_ID = "";

  public static final Integer DEFAULT_VERSION = 0;

  public static final String DEFAULT_PHONE_MODEL = "";

  /**
   * The tag numbers 1 to 6 are the wire identity of each field, and changing one makes data that
   * is already encoded decode into the wrong field.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float location_lat;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float location_lng;

  @WireField(
      tag = 3,
      adapter = "elrefen.MNImage#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MNImage> imgs;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String device_id;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer version;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String phone_model;

  public MNImagesMsg(Float location_lat, Float location_lng, List<MNImage> imgs, String device_id,
      Integer version, String phone_model) {
    this(location_lat, location_lng, imgs, device_id, version, phone_model, ByteString.EMPTY);
  }

  public MNImagesMsg(Float location_lat, Float location_lng, List<MNImage> imgs, String device_id,
      Integer version, String phone_model, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.location_lat = location_lat;
    this.location_lng = location_lng;
    // The message keeps an immutable copy, so later edits to the caller's or builder's list do not
    // show through.
    this.imgs = Internal.immutableCopyOf("imgs", imgs);
    this.device_id = device_id;
    this.version = version;
    this.phone_model = phone_model;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.location_lat = location_lat;
    builder.location_lng = location_lng;
    // The builder gets its own mutable copy, so adding to builder.imgs leaves this message
    // unchanged.
    builder.imgs = Internal.copyOf("imgs", imgs);
    builder.device_id = device_id;
    builder.version = version;
    builder.phone_model = phone_model;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MNImagesMsg)) return false;
    MNImagesMsg o = (MNImagesMsg) other;
    // Unknown fields are compared too, so two messages with equal known fields but different
    // preserved unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(location_lat, o.location_lat)
        && Internal.equals(location_lng, o.location_lng)
        && imgs.equals(o.imgs)
        && Internal.equals(device_id, o.device_id)
        && Internal.equals(version, o.version)
        && Internal.equals(phone_model, o.phone_model);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, with 0 meaning not yet computed, so a hash that
    // truly works out to 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, with null counting as 0, so the
      // order of these lines affects the result.
      result = result * 37 + (location_lat != null ? location_lat.hashCode() : 0);
      result = result * 37 + (location_lng != null ? location_lng.hashCode() : 0);
      result = result * 37 + imgs.hashCode();
      result = result * 37 + (device_id != null ? device_id.hashCode() : 0);
      result = result * 37 + (version != null ? version.hashCode() : 0);
      result = result * 37 + (phone_model != null ? phone_model.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field is prefixed with ", ", and the final replace swaps the first two
    // characters for the class name, so a message with only version 3 prints
    // MNImagesMsg{version=3}, and one with no fields set prints MNImagesMsg{}.
    if (location_lat != null) builder.append(", location_lat=").append(location_lat);
    if (location_lng != null) builder.append(", location_lng=").append(location_lng);
    if (!imgs.isEmpty()) builder.append(", imgs=").append(imgs);
    if (device_id != null) builder.append(", device_id=").append(device_id);
    if (version != null) builder.append(", version=").append(version);
    if (phone_model != null) builder.append(", phone_model=").append(phone_model);
    return builder.replace(0, 2, "MNImagesMsg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MNImagesMsg, Builder> {
    public Float location_lat;

    public Float location_lng;

    public List<MNImage> imgs;

    public String device_id;

    public Integer version;

    public String phone_model;

    public Builder() {
      // The list starts empty and mutable because decode appends images straight to it.
      imgs = Internal.newMutableList();
    }

    public Builder location_lat(Float location_lat) {
      this.location_lat = location_lat;
      return this;
    }

    public Builder location_lng(Float location_lng) {
      this.location_lng = location_lng;
      return this;
    }

    public Builder imgs(List<MNImage> imgs) {
      // Null elements are rejected here, but the list is stored by reference, so the caller can
      // still change it until build copies it.
      Internal.checkElementsNotNull(imgs);
      this.imgs = imgs;
      return this;
    }

    public Builder device_id(String device_id) {
      this.device_id = device_id;
      return this;
    }

    public Builder version(Integer version) {
      this.version = version;
      return this;
    }

    public Builder phone_model(String phone_model) {
      this.phone_model = phone_model;
      return this;
    }

    @Override
    public MNImagesMsg build() {
      // Building copies imgs into an immutable list and attaches any unknown fields that decode
      // collected.
      return new MNImagesMsg(location_lat, location_lng, imgs, device_id, version, phone_model, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MNImagesMsg extends ProtoAdapter<MNImagesMsg> {
    public ProtoAdapter_MNImagesMsg() {
      // Length-delimited encoding is used because a message nested in another is written as a
      // length-prefixed byte block.
      super(FieldEncoding.LENGTH_DELIMITED, MNImagesMsg.class);
    }

    @Override
    public int encodedSize(MNImagesMsg value) {
      // This total has to match exactly what encode writes, field by field and tag by tag,
      // including the raw unknown bytes at the end.
      return ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.location_lat)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.location_lng)
          + MNImage.ADAPTER.asRepeated().encodedSizeWithTag(3, value.imgs)
          + ProtoAdapter.STRING.encodedSizeWithTag(4, value.device_id)
          + ProtoAdapter.INT32.encodedSizeWithTag(5, value.version)
          + ProtoAdapter.STRING.encodedSizeWithTag(6, value.phone_model)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MNImagesMsg value) throws IOException {
      // Known fields are written in ascending tag order, and preserved unknown bytes are appended
      // after them.
      ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.location_lat);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.location_lng);
      MNImage.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.imgs);
      ProtoAdapter.STRING.encodeWithTag(writer, 4, value.device_id);
      ProtoAdapter.INT32.encodeWithTag(writer, 5, value.version);
      ProtoAdapter.STRING.encodeWithTag(writer, 6, value.phone_model);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MNImagesMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the current message's bytes are used up.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A scalar tag that appears more than once overwrites the earlier value, so the last one
          // wins.
          case 1: builder.location_lat(ProtoAdapter.FLOAT.decode(reader)); break;
          case 2: builder.location_lng(ProtoAdapter.FLOAT.decode(reader)); break;
          // Each occurrence of tag 3 holds one image and is appended in the order it is read.
          case 3: builder.imgs.add(MNImage.ADAPTER.decode(reader)); break;
          case 4: builder.device_id(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.version(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.phone_model(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unrecognised tag is decoded by its wire type alone and stored, so encoding the
            // message again keeps it.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // endMessage must receive the token from beginMessage to close this nesting level.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public MNImagesMsg redact(MNImagesMsg value) {
      Builder builder = value.newBuilder();
      // Redaction runs each image through MNImage's own redaction and drops the unknown fields,
      // while the scalar fields are copied unchanged.
      Internal.redactElements(builder.imgs, MNImage.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
