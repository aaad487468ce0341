/*
 * Checks the protobuf message CreateCampaignRequest: an unset campaign encodes to nothing, a
 * default campaign still counts as set, parsing and length-delimited streams keep that presence,
 * and builders copy rather than share their source.
 */
package com.google.internal.firebase.inappmessaging.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class CreateCampaignRequestTest {

  @Test
  public void roundTripsWithAndWithoutCampaign() throws Exception {
    CreateCampaignRequest empty = CreateCampaignRequest.newBuilder().build();
    assertFalse(empty.hasCampaign());
    assertEquals(0, empty.toByteArray().length);
    // An unset message field reads as the shared default instance, not null.
    assertSame(CampaignProto.Campaign.getDefaultInstance(), empty.getCampaign());

    CreateCampaignRequest withCampaign = CreateCampaignRequest.newBuilder()
        .setCampaign(CampaignProto.Campaign.getDefaultInstance()).build();
    byte[] bytes = withCampaign.toByteArray();
    // Setting even the default campaign writes the field, so the bytes are not empty and parsing
    // them restores hasCampaign.
    assertArrayEquals(new byte[] {10, 0}, bytes);
    assertTrue(CreateCampaignRequest.parseFrom(bytes).hasCampaign());
    assertFalse(CreateCampaignRequest.parseFrom(new byte[0]).hasCampaign());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Two messages in one stream are each prefixed by their length, so they are read back in order
    // and the empty one after the first parses without a campaign.
    withCampaign.writeDelimitedTo(out);
    empty.writeDelimitedTo(out);
    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    assertTrue(CreateCampaignRequest.parseDelimitedFrom(in).hasCampaign());
    assertFalse(CreateCampaignRequest.parseDelimitedFrom(in).hasCampaign());
  }

  @Test
  public void builderCopiesAndMerges() {
    CreateCampaignRequest built = CreateCampaignRequest.newBuilder()
        .setCampaign(CampaignProto.Campaign.newBuilder(
            CampaignProto.Campaign.getDefaultInstance()).build()).build();
    CreateCampaignRequest.Builder builder = CreateCampaignRequest.newBuilder(built);
    builder.clearCampaign();
    // the built message is not changed by its builder copy
    assertTrue(built.hasCampaign());
    assertFalse(builder.build().hasCampaign());

    CreateCampaignRequest merged = CreateCampaignRequest.newBuilder()
        .mergeFrom(CreateCampaignRequest.getDefaultInstance()).mergeFrom(built).build();
    assertTrue(merged.hasCampaign());
    assertNotSame(built, merged);
    // mergeCampaign into an already set campaign keeps the field set.
    assertTrue(CreateCampaignRequest.newBuilder(merged).mergeCampaign(
        CampaignProto.Campaign.getDefaultInstance()).build().hasCampaign());
  }
}
