/*
 * Holds one optional Campaign message as field 1 and reads and writes it in the protobuf lite wire
 * format. Callers change values through Builder, which calls copyOnWrite and then forwards to the
 * private setters on its wrapped instance. Parsing starts in the static parseFrom overloads, which
 * pass DEFAULT_INSTANCE to the base class, and the base class reaches this type through
 * dynamicMethod. A null campaign_ means the field is absent, so getCampaign returns the Campaign
 * default and writeTo emits nothing.
 */
package com.google.internal.firebase.inappmessaging.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class CreateCampaignRequest extends
    GeneratedMessageLite<
        CreateCampaignRequest, CreateCampaignRequest.Builder> implements
    // @@protoc_insertion_point(message_implements:com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest)
    CreateCampaignRequestOrBuilder {
  /**
   * Private, so instances come only from DEFAULT_INSTANCE, the NEW_MUTABLE_INSTANCE case and
   * parsing, and each starts with campaign_ null (unset).
   */
  private CreateCampaignRequest() {}
  /**
   * Field 1 with the length-delimited wire type 2 gives the tag (1 << 3) | 2 = 10, which is the
   * case matched in MERGE_FROM_STREAM.
   */
  public static final int CAMPAIGN_FIELD_NUMBER = 1;
  /**
   * No separate presence bit is kept: null alone marks the field as unset.
   */
  private CampaignProto.Campaign campaign_;
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  public boolean hasCampaign() {
    // Presence is nullness, so a field set to an empty Campaign still reports true.
    return campaign_ != null;
  }
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  public CampaignProto.Campaign getCampaign() {
    // Never returns null, so this getter cannot tell an absent field from an empty one;
    // hasCampaign can.
    return campaign_ == null ? CampaignProto.Campaign.getDefaultInstance() : campaign_;
  }
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  private void setCampaign(CampaignProto.Campaign value) {
    // Null is rejected here, so unsetting the field has to go through clearCampaign.
    if (value == null) {
    throw new NullPointerException();
  }
    campaign_ = value;
    
    }
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  private void setCampaign(
      CampaignProto.Campaign.Builder builderForValue) {
    // Builds a snapshot, so later edits to builderForValue do not reach this message.
    campaign_ = builderForValue.build();
    
  }
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  private void mergeCampaign(CampaignProto.Campaign value) {
    // Merges field by field only when a non-default value is already held; otherwise value
    // replaces it, so merging into an unset field stores the very object passed in.
    if (campaign_ != null &&
        campaign_ != CampaignProto.Campaign.getDefaultInstance()) {
      // buildPartial skips the initialization check, so the merged result is kept even if it lacks
      // required fields.
      campaign_ =
        CampaignProto.Campaign.newBuilder(campaign_).mergeFrom(value).buildPartial();
    } else {
      campaign_ = value;
    }
    
  }
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  private void clearCampaign() {  campaign_ = null;
    
  }

  /**
   * Writes field 1 only when it is present, so an unset message serializes to zero bytes.
   */
  public void writeTo(CodedOutputStream output) throws IOException {
    if (campaign_ != null) {
      output.writeMessage(1, getCampaign());
    }
  }

  public int getSerializedSize() {
    // -1 means the size is not yet computed; once stored, the cached size is returned on every
    // later call without checking the field again.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (campaign_ != null) {
      // Counts the tag byte, the length varint and the nested bytes; e.g. a 5-byte Campaign adds 1
      // + 1 + 5 = 7.
      size += CodedOutputStream
        .computeMessageSize(1, getCampaign());
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static CreateCampaignRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Each overload passes DEFAULT_INSTANCE to the base class parser, which drives dynamicMethod,
    // and malformed input comes back as InvalidProtocolBufferException.
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static CreateCampaignRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static CreateCampaignRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data);
  }
  public static CreateCampaignRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static CreateCampaignRequest parseFrom(java.io.InputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static CreateCampaignRequest parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  /**
   * The delimited variants first read a varint length prefix, so several messages can be read one
   * after another from one stream.
   */
  public static CreateCampaignRequest parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static CreateCampaignRequest parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static CreateCampaignRequest parseFrom(
      CodedInputStream input)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input);
  }
  public static CreateCampaignRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    // toBuilder on the immutable default returns a Builder whose edits go to a fresh copy, never
    // to DEFAULT_INSTANCE.
    return (Builder) DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(CreateCampaignRequest prototype) {
    // Starts from an empty builder and merges prototype in, so edits to the result leave prototype
    // unchanged.
    return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  /**
   * Protobuf type {@code com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
        CreateCampaignRequest, Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest)
      CreateCampaignRequestOrBuilder {
    // Construct using com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest.newBuilder()
    private Builder() {
      // The builder starts out wrapping the shared default, and copyOnWrite swaps in a private
      // copy before the first change.
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public boolean hasCampaign() {
      // Reads go straight to instance without copying, since they change nothing.
      return instance.hasCampaign();
    }
    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public CampaignProto.Campaign getCampaign() {
      return instance.getCampaign();
    }
    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public Builder setCampaign(CampaignProto.Campaign value) {
      // Copy before mutating, so messages already built from this builder keep their values.
      copyOnWrite();
      instance.setCampaign(value);
      return this;
    }
    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public Builder setCampaign(
        CampaignProto.Campaign.Builder builderForValue) {
      copyOnWrite();
      instance.setCampaign(builderForValue);
      return this;
    }
    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public Builder mergeCampaign(CampaignProto.Campaign value) {
      copyOnWrite();
      instance.mergeCampaign(value);
      return this;
    }
    /**
     * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
     */
    public Builder clearCampaign() {  copyOnWrite();
      instance.clearCampaign();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest)
  }
  /**
   * Single dispatch point through which the lite base class reaches this type's behavior; arg0 and
   * arg1 carry case-specific inputs (visitor and other message, or stream and registry), and any
   * case not handled throws.
   */
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new CreateCampaignRequest();
      }
      case IS_INITIALIZED: {
        // A non-null result signals the message is initialized; this type has no required fields
        // of its own to check.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing to freeze here: the only field is a message reference, not a list or map.
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        CreateCampaignRequest other = (CreateCampaignRequest) arg1;
        // The visitor decides whether the two campaign values are compared, merged or one is
        // chosen, so VISIT serves several operations.
        campaign_ = visitor.visitMessage(campaign_, other.campaign_);
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at the end of input, which ends the loop.
            final int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags are skipped so that extra fields from other senders don't stop
                // parsing; skipField returning false (an end-group tag) also ends reading.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                // A repeated occurrence of field 1 must merge into the earlier value, so the
                // existing value is kept as a builder before the read overwrites campaign_.
                CampaignProto.Campaign.Builder subBuilder = null;
                if (campaign_ != null) {
                  subBuilder = campaign_.toBuilder();
                }
                campaign_ = input.readMessage(CampaignProto.Campaign.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(campaign_);
                  // buildPartial keeps partly initialized data instead of throwing in the middle
                  // of a parse.
                  campaign_ = subBuilder.buildPartial();
                }

                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Wrapped in RuntimeException to get through the Object-returning switch;
            // setUnfinishedMessage attaches what was parsed so far.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            // Plain I/O failures are first turned into InvalidProtocolBufferException, so callers
            // find one parse error type inside the wrapper.
            throw new RuntimeException(new InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // fall through: parsing finished, return the default instance
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile PARSER creates the parser lazily, and only once
        // even if threads race.
        if (PARSER == null) {              synchronized (CreateCampaignRequest.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest)
  private static final CreateCampaignRequest DEFAULT_INSTANCE;
  static {
    // Created once at class load and made immutable; it backs getDefaultInstance, newBuilder and
    // every parse entry point.
    DEFAULT_INSTANCE = new CreateCampaignRequest();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static CreateCampaignRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<CreateCampaignRequest> PARSER;

  public static Parser<CreateCampaignRequest> parser() {
    // Returns the lazily created PARSER through the GET_PARSER case.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
