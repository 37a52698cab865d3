/*
 * Defines an immutable protobuf message for one image: width, height, a string id and a repeated
 * list of MNFace messages, together with its builder and codec. Decoding appends one MNFace per
 * tag-4 entry through MNFace.ADAPTER and keeps unknown tags. Encoding writes the scalars, then
 * each face, then the unknown bytes. On a built message the faces list is never null: the builder
 * starts it empty and the constructor stores it as an immutable list.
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

public final class MNImage extends Message<MNImage, MNImage.Builder> {
  public static final ProtoAdapter<MNImage> ADAPTER = new ProtoAdapter_MNImage();

  private static final long serialVersionUID = 0L;

  public static final Float DEFAULT_IMAGE_WIDTH = 0F;

  public static final Float DEFAULT_IMAGE_HEIGHT = 0F;

  public static final String DEFAULT_IMGID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float image_width;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
  )
  public final Float image_height;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String imgId;

  /**
   * Repeated field: each face is written as its own tag-4 entry, and an empty list writes nothing.
   */
  @WireField(
      tag = 4,
      adapter = "elrefen.MNFace#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<MNFace> faces;

  public MNImage(Float image_width, Float image_height, String imgId, List<MNFace> faces) {
    this(image_width, image_height, imgId, faces, ByteString.EMPTY);
  }

  public MNImage(Float image_width, Float image_height, String imgId, List<MNFace> faces, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.image_width = image_width;
    this.image_height = image_height;
    this.imgId = imgId;
    // Stored through Internal.immutableCopyOf, which in Wire yields an unmodifiable copy and
    // rejects a null list; that is why equals, hashCode and toString use faces without null
    // checks.
    this.faces = Internal.immutableCopyOf("faces", faces);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.image_width = image_width;
    builder.image_height = image_height;
    builder.imgId = imgId;
    // The builder gets its own mutable list through Internal.copyOf, so adding faces to it does
    // not touch this message.
    builder.faces = Internal.copyOf("faces", faces);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MNImage)) return false;
    MNImage o = (MNImage) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(image_width, o.image_width)
        && Internal.equals(image_height, o.image_height)
        && Internal.equals(imgId, o.imgId)
        && faces.equals(o.faces);
  }

  @Override
  public int hashCode() {
    // Same cached hash scheme as MNFace, where 0 means not yet computed; faces contributes
    // List.hashCode, which folds in each MNFace.hashCode.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (image_width != null ? image_width.hashCode() : 0);
      result = result * 37 + (image_height != null ? image_height.hashCode() : 0);
      result = result * 37 + (imgId != null ? imgId.hashCode() : 0);
      result = result * 37 + faces.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (image_width != null) builder.append(", image_width=").append(image_width);
    if (image_height != null) builder.append(", image_height=").append(image_height);
    if (imgId != null) builder.append(", imgId=").append(imgId);
    // An empty faces list is left out, the way null scalars are skipped.
    if (!faces.isEmpty()) builder.append(", faces=").append(faces);
    // With only imgId "a" set, the buffer ", imgId=a" becomes "MNImage{imgId=a}".
    return builder.replace(0, 2, "MNImage{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MNImage, Builder> {
    public Float image_width;

    public Float image_height;

    public String imgId;

    public List<MNFace> faces;

    public Builder() {
      // Starts with an empty mutable list so decode can add faces straight to builder.faces.
      faces = Internal.newMutableList();
    }

    public Builder image_width(Float image_width) {
      this.image_width = image_width;
      return this;
    }

    public Builder image_height(Float image_height) {
      this.image_height = image_height;
      return this;
    }

    public Builder imgId(String imgId) {
      this.imgId = imgId;
      return this;
    }

    /**
     * Replaces the whole list after checking that no element is null; the caller's list object
     * itself is kept, so it must be mutable if faces are added to it afterwards.
     */
    public Builder faces(List<MNFace> faces) {
      Internal.checkElementsNotNull(faces);
      this.faces = faces;
      return this;
    }

    @Override
    public MNImage build() {
      return new MNImage(image_width, image_height, imgId, faces, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MNImage extends ProtoAdapter<MNImage> {
    public ProtoAdapter_MNImage() {
      super(FieldEncoding.LENGTH_DELIMITED, MNImage.class);
    }

    @Override
    public int encodedSize(MNImage value) {
      return ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.image_width)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.image_height)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.imgId)
          + MNFace.ADAPTER.asRepeated().encodedSizeWithTag(4, value.faces)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MNImage value) throws IOException {
      ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.image_width);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.image_height);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.imgId);
      MNFace.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.faces);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MNImage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.image_width(ProtoAdapter.FLOAT.decode(reader)); break;
          case 2: builder.image_height(ProtoAdapter.FLOAT.decode(reader)); break;
          case 3: builder.imgId(ProtoAdapter.STRING.decode(reader)); break;
          // Each tag-4 entry decodes one nested face and appends it, so faces keep their wire
          // order; unlike the scalar setters, repeats accumulate.
          case 4: builder.faces.add(MNFace.ADAPTER.decode(reader)); break;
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
    public MNImage redact(MNImage value) {
      Builder builder = value.newBuilder();
      // Unlike MNFace, redaction here also runs MNFace.ADAPTER.redact on every face, so the nested
      // faces lose their unknown fields as well as this image.
      Internal.redactElements(builder.faces, MNFace.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
