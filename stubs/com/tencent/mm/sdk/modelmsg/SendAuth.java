// Stand-in for the WeChat SDK's SendAuth (old com.tencent.mm.sdk package, not served): a sign-in
// request asking WeChat for an authorization code.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
