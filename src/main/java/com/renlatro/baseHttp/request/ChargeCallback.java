package com.renlatro.baseHttp.request;

import com.renlatro.baseHttp.model.ServerChargeBaseResponse;

/**
 * The answer to a charge request.
 */
public interface ChargeCallback extends ReplyCallback<ServerChargeBaseResponse> {
}
