package com.mm313.purchasesdk.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.ResponseParser;
import com.mm313.purchasesdk.core.model.OrderInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CopyrightResponseParser extends ResponseParser {
    private static final String TAG = CopyrightResponseParser.class.getSimpleName();
    public String copyrightDeclaration;
    public String errorMsg;
    public String result;

    @Override
    public final boolean parse(String content, OrderInfo data) throws IOException, XmlPullParserException {
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(content.getBytes()), "utf-8");
        int event = pullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                // Event 2 is XmlPullParser.START_TAG; names match without regard to case, and a
                // later result or errormsg overwrites an earlier one.
                case 2:
                    String name = pullParser.getName();
                    if (name.compareToIgnoreCase("result") == 0) {
                        this.result = pullParser.nextText();
                        break;
                    } else if (name.compareToIgnoreCase("errormsg") == 0) {
                        this.errorMsg = pullParser.nextText();
                        break;
                    } else {
                        break;
                    }
                default:
                    break;
            }
            event = pullParser.next();
        }
        // Unlike the pull pass, this search is case-sensitive; the first opening tag and the last
        // closing tag bound the cut, so repeated declarations come out as one span with everything
        // between them.
        int start = content.indexOf("<MM_Application_Copyright_Declaration>");
        if (start == -1) {
            Logger.warn(TAG, "no copyright content found in the response");
            return false;
        }
        int end = content.lastIndexOf("</MM_Application_Copyright_Declaration>");
        if (end == -1) {
            Logger.warn(TAG, "no copyright content found in the response");
            return false;
        }
        // Adding the closing tag's length keeps the closing tag in the stored text.
        this.copyrightDeclaration = content.substring(start, end + "</MM_Application_Copyright_Declaration>".length());
        return true;
    }
}
