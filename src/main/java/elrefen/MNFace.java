/*
 * Defines an immutable protobuf message for one face record: two integer ids, a string id, four
 * rectangle floats, three angle floats and a byte payload, together with its builder and its
 * codec. A message is made directly, through Builder.build, or by ADAPTER.decode, which feeds each
 * parsed tag into a Builder and keeps tags it does not know as unknown fields. ADAPTER.encode
 * writes the known fields in tag order and then replays those unknown bytes. encodedSize must add
 * up the same pieces, so that a parent message's length prefix matches what encode writes. Any
 * field may be null, meaning absent.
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

import okio.ByteString;

public final class MNFace extends Message<MNFace, MNFace.Builder> {
  /**
   * Shared codec instance; the WireField annotations in MNImage point at it by the name ADAPTER.
   */
  public static final ProtoAdapter<MNFace> ADAPTER = new ProtoAdapter_MNFace();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not applied anywhere in this class: an unset field stays null in
   * the builder, in the message and after decoding, so callers wanting 0 or empty must fall back
   * to these themselves.
   */
  public static final Integer DEFAULT_FEATUREID = 0;

  public static final Integer DEFAULT_TRACKID = 0;

  public static final String DEFAULT_UNIQUETRACKID = "";

  public static final Float DEFAULT_RECT_X = 0F;

  public static final Float DEFAULT_RECT_Y = 0F;

  public static final Float DEFAULT_RECT_WIDTH = 0F;

  public static final Float DEFAULT_RECT_HEIGHT = 0F;

  public static final Float DEFAULT_PITCH = 0F;

  public static final Float DEFAULT_ROLL = 0F;

  public static final Float DEFAULT_YAW = 0F;

  public static final ByteString DEFAULT_FEATURE = ByteString.EMPTY;

  /**
   * Each tag number here must agree with encodedSize, encode and the decode switch; changing one
   * without the others breaks round-tripping.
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
  public final Float rect_x;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float rect_y;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float rect_width;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float rect_height;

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

  public MNFace(Integer featureId, Integer trackId, String uniqueTrackId, Float rect_x, Float rect_y, Float rect_width, Float rect_height, Float pitch, Float roll, Float yaw, ByteString feature) {
    // Messages built without unknown fields get an empty ByteString rather than null.
    this(featureId, trackId, uniqueTrackId, rect_x, rect_y, rect_width, rect_height, pitch, roll, yaw, feature, ByteString.EMPTY);
  }

  public MNFace(Integer featureId, Integer trackId, String uniqueTrackId, Float rect_x, Float rect_y, Float rect_width, Float rect_height, Float pitch, Float roll, Float yaw, ByteString feature, ByteString unknownFields) {
    // The adapter and the unknown-field bytes go to Message, which serves them through
    // unknownFields() and uses them when serializing.
    super(ADAPTER, unknownFields);
    this.featureId = featureId;
    this.trackId = trackId;
    this.uniqueTrackId = uniqueTrackId;
    this.rect_x = rect_x;
    this.rect_y = rect_y;
    this.rect_width = rect_width;
    this.rect_height = rect_height;
    this.pitch = pitch;
    this.roll = roll;
    this.yaw = yaw;
    this.feature = feature;
  }

  @Override
  public Builder newBuilder() {
    // Copies every field and the unknown-field bytes, so calling build() on the untouched builder
    // yields a message equal to this one.
    Builder builder = new Builder();
    builder.featureId = featureId;
    builder.trackId = trackId;
    builder.uniqueTrackId = uniqueTrackId;
    builder.rect_x = rect_x;
    builder.rect_y = rect_y;
    builder.rect_width = rect_width;
    builder.rect_height = rect_height;
    builder.pitch = pitch;
    builder.roll = roll;
    builder.yaw = yaw;
    builder.feature = feature;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MNFace)) return false;
    MNFace o = (MNFace) other;
    // Unknown fields take part in equality, so two faces with the same known values but different
    // unrecognised tags from decoding are not equal; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(featureId, o.featureId)
        && Internal.equals(trackId, o.trackId)
        && Internal.equals(uniqueTrackId, o.uniqueTrackId)
        && Internal.equals(rect_x, o.rect_x)
        && Internal.equals(rect_y, o.rect_y)
        && Internal.equals(rect_width, o.rect_width)
        && Internal.equals(rect_height, o.rect_height)
        && Internal.equals(pitch, o.pitch)
        && Internal.equals(roll, o.roll)
        && Internal.equals(yaw, o.yaw)
        && Internal.equals(feature, o.feature);
  }

  @Override
  public int hashCode() {
    // Uses the hashCode field inherited from Message as a cache, where 0 means not computed yet; a
    // hash that really comes out as 0 is recomputed on each call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, with 0 for null; for a running
      // result r and featureId 5 the value becomes r*37+5.
      result = result * 37 + (featureId != null ? featureId.hashCode() : 0);
      result = result * 37 + (trackId != null ? trackId.hashCode() : 0);
      result = result * 37 + (uniqueTrackId != null ? uniqueTrackId.hashCode() : 0);
      result = result * 37 + (rect_x != null ? rect_x.hashCode() : 0);
      result = result * 37 + (rect_y != null ? rect_y.hashCode() : 0);
      result = result * 37 + (rect_width != null ? rect_width.hashCode() : 0);
      result = result * 37 + (rect_height != null ? rect_height.hashCode() : 0);
      result = result * 37 + (pitch != null ? pitch.hashCode() : 0);
      result = result * 37 + (roll != null ? roll.hashCode() : 0);
      result = result * 37 + (yaw != null ? yaw.hashCode() : 0);
      result = result * 37 + (feature != null ? feature.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each present field is appended with a leading comma and space; nulls are skipped.
    StringBuilder builder = new StringBuilder();
    if (featureId != null) builder.append(", featureId=").append(featureId);
    if (trackId != null) builder.append(", trackId=").append(trackId);
    if (uniqueTrackId != null) builder.append(", uniqueTrackId=").append(uniqueTrackId);
    if (rect_x != null) builder.append(", rect_x=").append(rect_x);
    if (rect_y != null) builder.append(", rect_y=").append(rect_y);
    if (rect_width != null) builder.append(", rect_width=").append(rect_width);
    if (rect_height != null) builder.append(", rect_height=").append(rect_height);
    if (pitch != null) builder.append(", pitch=").append(pitch);
    if (roll != null) builder.append(", roll=").append(roll);
    if (yaw != null) builder.append(", yaw=").append(yaw);
    if (feature != null) builder.append(", feature=").append(feature);
    // Swapping the first two characters for the header turns ", featureId=3, trackId=7" into
    // "MNFace{featureId=3, trackId=7}"; with every field null the buffer is empty, replace clamps
    // its end to the length, and the result is "MNFace{}".
    return builder.replace(0, 2, "MNFace{").append('}').toString();
  }

  /**
   * Mutable staging area whose setters return the builder for chaining and validate nothing, so
   * passing null clears a field.
   */
  public static final class Builder extends Message.Builder<MNFace, Builder> {
    public Integer featureId;

    public Integer trackId;

    public String uniqueTrackId;

    public Float rect_x;

    public Float rect_y;

    public Float rect_width;

    public Float rect_height;

    public Float pitch;

    public Float roll;

    public Float yaw;

    public ByteString feature;

    public Builder() {
    }

    /**
     * The decode loop calls these setters once per occurrence of a tag, so if a tag repeats in the
     * input the last value wins.
     */
    public Builder featureId(Integer featureId) {
      this.featureId = featureId;
      return this;
    }

    public Builder trackId(Integer trackId) {
      this.trackId = trackId;
      return this;
    }

    public Builder uniqueTrackId(String uniqueTrackId) {
      this.uniqueTrackId = uniqueTrackId;
      return this;
    }

    public Builder rect_x(Float rect_x) {
      this.rect_x = rect_x;
      return this;
    }

    public Builder rect_y(Float rect_y) {
      this.rect_y = rect_y;
      return this;
    }

    public Builder rect_width(Float rect_width) {
      this.rect_width = rect_width;
      return this;
    }

    public Builder rect_height(Float rect_height) {
      this.rect_height = rect_height;
      return this;
    }

    public Builder pitch(Float pitch) {
      this.pitch = pitch;
      return this;
    }

    public Builder roll(Float roll) {
      this.roll = roll;
      return this;
    }

    public Builder yaw(Float yaw) {
      this.yaw = yaw;
      return this;
    }

    public Builder feature(ByteString feature) {
      this.feature = feature;
      return this;
    }

    @Override
    public MNFace build() {
      // buildUnknownFields gathers whatever addUnknownField or addUnknownFields collected; each
      // call creates a new message, so one builder can produce several.
      return new MNFace(featureId, trackId, uniqueTrackId, rect_x, rect_y, rect_width, rect_height, pitch, roll, yaw, feature, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MNFace extends ProtoAdapter<MNFace> {
    public ProtoAdapter_MNFace() {
      // LENGTH_DELIMITED is the framing used when this message is nested inside another, as in
      // MNImage's faces field.
      super(FieldEncoding.LENGTH_DELIMITED, MNFace.class);
    }

    @Override
    public int encodedSize(MNFace value) {
      // Sums the tagged size of each field, where Wire counts a null field as 0 bytes, plus the
      // raw unknown-field bytes; it must stay in step with encode.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.featureId)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.trackId)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.uniqueTrackId)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.rect_x)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.rect_y)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.rect_width)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(7, value.rect_height)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(8, value.pitch)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(9, value.roll)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(10, value.yaw)
          + ProtoAdapter.BYTES.encodedSizeWithTag(11, value.feature)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MNFace value) throws IOException {
      // Writes fields in tag order 1 through 11, skipping nulls, then appends the unknown-field
      // bytes unchanged, so tags this class does not know survive a decode and encode round trip,
      // though they end up after the known ones.
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.featureId);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.trackId);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.uniqueTrackId);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.rect_x);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.rect_y);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.rect_width);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 7, value.rect_height);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 8, value.pitch);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 9, value.roll);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 10, value.yaw);
      ProtoAdapter.BYTES.encodeWithTag(writer, 11, value.feature);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MNFace decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the read so nextTag returns -1 at the end of this
      // message's bytes rather than at the end of the whole stream, which matters when this face
      // is nested.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.featureId(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.trackId(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.uniqueTrackId(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.rect_x(ProtoAdapter.FLOAT.decode(reader)); break;
          case 5: builder.rect_y(ProtoAdapter.FLOAT.decode(reader)); break;
          case 6: builder.rect_width(ProtoAdapter.FLOAT.decode(reader)); break;
          case 7: builder.rect_height(ProtoAdapter.FLOAT.decode(reader)); break;
          case 8: builder.pitch(ProtoAdapter.FLOAT.decode(reader)); break;
          case 9: builder.roll(ProtoAdapter.FLOAT.decode(reader)); break;
          case 10: builder.yaw(ProtoAdapter.FLOAT.decode(reader)); break;
          case 11: builder.feature(ProtoAdapter.BYTES.decode(reader)); break;
          // Any other tag is read using the wire type it was sent with and kept on the builder
          // instead of being dropped or failing.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public MNFace redact(MNFace value) {
      // Redaction here only drops unknown fields: no field is marked redacted, so all eleven known
      // values, including feature, are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
