/*
 * Read-only view of field 1 shared by CreateCampaignRequest and its Builder, so code can query the
 * campaign whether it holds a built message or one still being built.
 */
package com.google.internal.firebase.inappmessaging.v1;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CreateCampaignRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:com.google.internal.firebase.inappmessaging.v1.CreateCampaignRequest)
    MessageLiteOrBuilder {

  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  boolean hasCampaign();
  /**
   * <code>optional .google.internal.firebase.inappmessaging.v1.Campaign campaign = 1;</code>
   */
  CampaignProto.Campaign getCampaign();
}
