/*
 * Holds an immutable protocol buffer message describing an image: a float width and height, a
 * string id and an ordered list of Face messages, with Wire converting it to and from bytes. Each
 * element of the list is written through Face.ADAPTER as its own tag-4 entry. The decoder appends
 * to ImageBuilder's faces list tag by tag, and unknown tags are carried through on decode and
 * encode as they are in Face.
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

/**
 * 图片（MNImage）
 */
public final class Image extends Message<Image, Image.ImageBuilder> {
    public static final ProtoAdapter<Image> ADAPTER = new Image.ImageAdapter();

    private static final long serialVersionUID = 0L;

    public static final Float DEFAULT_IMAGE_WIDTH = 0.0F;

    public static final Float DEFAULT_IMAGE_HEIGHT = 0.0F;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float imageWidth;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FLOAT"
    )
    public final Float imageHeight;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String imgId;

    /**
     * Repeated field: each element is a separate tag-4 entry in encoded data, kept in list order.
     */
    @WireField(
            tag = 4,
            adapter = "elrefen.MNFace#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<Face> faces;

    public Image(Float imageWidth, Float imageHeight, String imgId, List<Face> faces, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imgId = imgId;
        // equals, hashCode and toString use faces without a null check, so this constructor
        // expects a non-null list.
        this.faces = Internal.immutableCopyOf("faces", faces);
    }

    @Override
    public  ImageBuilder newBuilder() {
        Image.ImageBuilder builder = new Image.ImageBuilder();
        builder.imageWidth = this.imageWidth;
        builder.imageHeight = this.imageHeight;
        builder.imgId = this.imgId;
        builder.faces = Internal.copyOf("faces", this.faces);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public  boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Image)) {
            return false;
        } else {
            Image o = (Image) other;
            // List.equals compares element by element in order, so two images holding the same
            // faces in a different order are unequal.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.imageWidth, o.imageWidth) && Internal.equals(this.imageHeight, o.imageHeight) && Internal.equals(this.imgId, o.imgId) && this.faces.equals(o.faces);
        }
    }

    @Override
    public  int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.imageWidth != null ? this.imageWidth.hashCode() : 0);
            result = result * 37 + (this.imageHeight != null ? this.imageHeight.hashCode() : 0);
            result = result * 37 + (this.imgId != null ? this.imgId.hashCode() : 0);
            // The list's hash depends on its order and on each Face's own cached hashCode.
            result = result * 37 + this.faces.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public  String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.imageWidth != null) {
            builder.append(", image_width=").append(this.imageWidth);
        }

        if (this.imageHeight != null) {
            builder.append(", image_height=").append(this.imageHeight);
        }

        if (this.imgId != null) {
            builder.append(", imgId=").append(this.imgId);
        }

        // An empty list is left out of the output, in the same way that null scalar fields are.
        if (!this.faces.isEmpty()) {
            builder.append(", faces=").append(this.faces);
        }

        return builder.replace(0, 2, "MNImage{").append('}').toString();
    }

    public static final class ImageBuilder extends Message.Builder<Image, Image.ImageBuilder> {
        public Float imageWidth;

        public Float imageHeight;

        public String imgId;

        /**
         * Starts as an empty mutable list so the decoder can append to it directly.
         */
        public List<Face> faces = Internal.newMutableList();

        public ImageBuilder() {
        }

        public Image.ImageBuilder setImageWidth(Float imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Image.ImageBuilder setImageHeight(Float imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Image.ImageBuilder setImgId(String imgId) {
            this.imgId = imgId;
            return this;
        }

        /**
         * After the null-element check the caller's list itself is stored, so changes the caller
         * makes to that list before build are seen by this builder.
         */
        public Image.ImageBuilder setFaces(List<Face> faces) {
            Internal.checkElementsNotNull(faces);
            this.faces = faces;
            return this;
        }

        @Override
        public Image build() {
            return new Image(this.imageWidth, this.imageHeight, this.imgId, this.faces, this.buildUnknownFields());
        }
    }

    private static final class ImageAdapter extends ProtoAdapter<Image> {
        public ImageAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Image.class);
        }

        @Override
        public int encodedSize(Image value) {
            // asRepeated counts one tagged entry per element, so an empty list adds 0 bytes,
            // matching what encode writes for it.
            return ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.imageWidth) + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.imageHeight) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.imgId) + Face.ADAPTER.asRepeated().encodedSizeWithTag(4, value.faces) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Image value) throws IOException {
            ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.imageWidth);
            ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.imageHeight);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.imgId);
            Face.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.faces);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Image decode(ProtoReader reader) throws IOException {
            Image.ImageBuilder builder = new ImageBuilder();
            long token = reader.beginMessage();

            while (true) {
                int tag;
                if ((tag = reader.nextTag()) == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        builder.setImageWidth(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 2:
                        builder.setImageHeight(ProtoAdapter.FLOAT.decode(reader));
                        break;
                    case 3:
                        builder.setImgId(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        // Each tag-4 occurrence decodes one Face and appends it, so the order of
                        // entries in the bytes is kept; unlike the scalar tags, repeated entries
                        // accumulate instead of overwriting.
                        builder.faces.add(Face.ADAPTER.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        @Override
        public Image redact(Image value) {
            Image.ImageBuilder builder = value.newBuilder();
            // Each nested Face is first redacted through Face.ADAPTER, which clears its own
            // unknown fields, and then this message's unknown fields are cleared as well.
            Internal.redactElements(builder.faces, Face.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
