/*
 * Serializes an order's app id and program id into a small applyCopyrightDeclaration XML request
 * and returns it as a string. The request has a UTF-8 declaration and fixed version and OS id
 * values. Any serializer error is logged and rethrown as an unchecked RuntimeException, so callers
 * get either the complete XML or an exception, never partial text.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.util.Xml;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.config.Logger;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CopyrightXmlBuilder extends BaseRequest {

    private final static String TAG = CopyrightXmlBuilder.class.getSimpleName();

    /* 创建应用版权申明Xml */
    @Override
    public final String buildRequestXml(Context c, OrderInfo orderInfo, String channelId) {
        // 获取Xmlserializer
        XmlSerializer xmlSerializer = Xml.newSerializer();
        // 创建StringWriter objcet
        StringWriter writer = new StringWriter();

        try {

            // 设置XmlSerilazer 对象的输出流
            // 这样程序所有生成的内容都存放在了writer对象中
            xmlSerializer.setOutput(writer);

            // 设置文件的开始
            xmlSerializer.startDocument("UTF-8", true);
            // 应用版权xml根标签
            xmlSerializer.startTag("", "applyCopyrightDeclaration");

            // 获取version
            xmlSerializer.startTag("", "version");
            xmlSerializer.text("1.0.0");
            xmlSerializer.endTag("", "version");

            // 获取appuid
            xmlSerializer.startTag("", "appuid");
            xmlSerializer.text(orderInfo.getAppId());
            xmlSerializer.endTag("", "appuid");

            // 获取programid
            xmlSerializer.startTag("", "programid");
            xmlSerializer.text(orderInfo.getProgramId());
            xmlSerializer.endTag("", "programid");

            // 获取客户端操作系统
            xmlSerializer.startTag("", "osid");
            // The OS id is the literal "9" whatever device runs this code.
            xmlSerializer.text("9");
            xmlSerializer.endTag("", "osid");

            // The root must be closed before endDocument. endDocument also flushes the serializer,
            // so writer holds the whole text when toString is called.
            xmlSerializer.endTag("", "applyCopyrightDeclaration");
            xmlSerializer.endDocument();

            return writer.toString();

        } catch (IllegalArgumentException e) {
            // The caught exception reaches only the log. The RuntimeException thrown next is built
            // with no message and no cause.
            Logger.error(TAG, "", e);
            throw new RuntimeException();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "", e);
            throw new RuntimeException();
        } catch (IOException e) {
            Logger.error(TAG, "", e);
            throw new RuntimeException();
        }

    }
}
