package com.google.sczxing.client.a;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

// Stand-in for the client library's result parsing: ZXing core's.
public class i {
    public static h a(Context context, String text) {
        return new h(ResultParser.parseResult(new Result(text, null, null, null)).getDisplayResult());
    }
}
