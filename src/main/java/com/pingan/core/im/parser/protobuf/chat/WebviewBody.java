/*
 * Holds a message with a required url string and a repeated list of strings, encoded to and from
 * protobuf with the Wire library. The same bytes pass through Android parcels. Messages are
 * immutable and are assembled through Builder, whose build() rejects a missing url. The nested
 * adapter writes url and then each list element under tag 2. On decode it appends every tag-2
 * value to the builder's list and keeps unrecognised tags as unknown fields.
 */
package com.pingan.core.im.parser.protobuf.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.FieldSource;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class WebviewBody extends Message<WebviewBody, WebviewBody.Builder> implements Parcelable {
    public static final ProtoAdapter<WebviewBody> ADAPTER = new ProtoAdapter_WebviewBody();
    public static final Parcelable.Creator<WebviewBody> CREATOR = new Parcelable.Creator<WebviewBody>() {
        @Override
        public WebviewBody createFromParcel(Parcel parcel) {
            try {
                // The IOException from decoding is rethrown unchecked because createFromParcel
                // cannot declare it.
                return WebviewBody.ADAPTER.decode(parcel.createByteArray());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public WebviewBody[] newArray(int size) {
            return new WebviewBody[size];
        }
    };
    public static final String DEFAULT_URL = "";
    private static final long serialVersionUID = 0;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    @FieldSource(tag = 1, source = "url")
    public final String url;
    /**
     * As a REPEATED field, each element becomes its own tag-2 field on the wire, in list order.
     */
    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED)
    @FieldSource(tag = 2, source = "suspensionurl")
    public final List<String> suspension_url;

    public WebviewBody(String url, List<String> list) {
        this(url, list, ByteString.EMPTY);
    }

    public WebviewBody(String url, List<String> list, ByteString byteString) {
        super(ADAPTER, byteString);
        this.url = url;
        // The message stores what Internal.immutableCopyOf returns, not the caller's list object.
        this.suspension_url = Internal.immutableCopyOf("suspension_url", list);
    }

    @Override // com.squareup.wire.Message
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = this.url;
        // The builder receives the list returned by Internal.copyOf rather than the message's
        // stored list, which lets callers append to builder.suspension_url.
        builder.suspension_url = Internal.copyOf("suspension_url", this.suspension_url);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof WebviewBody) {
                WebviewBody webviewBody = (WebviewBody) obj;
                // Unknown fields count toward equality. List equality follows List.equals, so
                // element order matters.
                return Internal.equals(unknownFields(), webviewBody.unknownFields()) && Internal.equals(this.url, webviewBody.url) && Internal.equals(this.suspension_url, webviewBody.suspension_url);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int i = this.hashCode;
        if (i == 0) {
            // The value is (unknownHash*37 + urlHash)*37 + listHash, where a null url counts 0 but
            // a null list counts 1. It is cached in hashCode, with 0 meaning not yet computed.
            int hashCode = (((unknownFields().hashCode() * 37) + (this.url != null ? this.url.hashCode() : 0)) * 37) + (this.suspension_url != null ? this.suspension_url.hashCode() : 1);
            this.hashCode = hashCode;
            return hashCode;
        }
        return i;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(ADAPTER.encode(this));
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // com.squareup.wire.Message
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.url != null) {
            sb.append(", url=").append(this.url);
        }
        if (this.suspension_url != null) {
            sb.append(", suspension_url=").append(this.suspension_url);
        }
        // This drops the leading ", " of the first appended field. For example, url "u" and list
        // ["a","b"] give WebviewBody{url=u, suspension_url=[a, b]}.
        return sb.replace(0, 2, "WebviewBody{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<WebviewBody, Builder> {
        public String url;
        /**
         * The list starts mutable and empty, so decode can append with add() without calling the
         * setter.
         */
        public List<String> suspension_url = Internal.newMutableList();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder suspension_url(List<String> list) {
            // Elements are checked for null before the list is stored. The list is then kept by
            // reference, so later appends through this builder change the caller's list.
            Internal.checkElementsNotNull(list);
            this.suspension_url = list;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public WebviewBody build() {
            if (this.url == null) {
                // build() refuses to produce a message without url.
                throw Internal.missingRequiredFields(this.url, "url");
            }
            return new WebviewBody(this.url, this.suspension_url, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_WebviewBody extends ProtoAdapter<WebviewBody> {
        ProtoAdapter_WebviewBody() {
            super(FieldEncoding.LENGTH_DELIMITED, WebviewBody.class);
        }

        @Override // com.squareup.wire.ProtoAdapter
        public int encodedSize(WebviewBody webviewBody) {
            // Tag 1 is counted unconditionally, matching encode. An empty list adds nothing to the
            // size.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, webviewBody.url) + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, webviewBody.suspension_url) + webviewBody.unknownFields().size();
        }

        @Override // com.squareup.wire.ProtoAdapter
        public void encode(ProtoWriter writer, WebviewBody webviewBody) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, webviewBody.url);
            if (webviewBody.suspension_url != null) {
                // This writes one tag-2 field per element, and an empty list writes nothing.
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, webviewBody.suspension_url);
            }
            writer.writeBytes(webviewBody.unknownFields());
        }

        @Override // com.squareup.wire.ProtoAdapter
        public WebviewBody decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            builder.url(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            // Every tag-2 occurrence appends, so tags 2 "a", 1 "u", 2 "b" decode
                            // to url "u" and list [a, b]. A repeated tag 1 keeps the last value.
                            builder.suspension_url.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Unrecognised tags are kept raw and written back by encode.
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // url is checked only after all tags are read, so bytes without tag 1 make
                    // decode fail here.
                    return builder.build();
                }
            }
        }

        @Override // com.squareup.wire.ProtoAdapter
        public WebviewBody redact(WebviewBody webviewBody) {
            Builder newBuilder = webviewBody.newBuilder();
            // Only unknown fields are stripped, and url and the list are kept.
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }
}
