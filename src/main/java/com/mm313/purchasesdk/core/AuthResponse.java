/*
 * Parses the XML reply to an authorisation request into fields that AuthChecker reads through the
 * getters. parse walks the reply once with a pull parser and stores most element texts directly,
 * while two parts get their own handling: the PaycodeInfo element is cut out of the raw text and
 * read again with a DOM parser into a PayCodeInfo, and each PayCodeList is rebuilt as XML in a
 * buffer and handed to PayCodeStore with the order's package name. Some elements also write global
 * settings through GlobalConfig, and ErrorMsg is copied into the OrderInfo as well. Getters return
 * what the last parse left, or the field defaults.
 */
package com.mm313.purchasesdk.core;

import android.text.TextUtils;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.ResponseParser;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.paycode.PayCodeInfo;
import com.mm313.purchasesdk.core.ui.ViewItemInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AuthResponse extends ResponseParser {
    private final String className = getClass().getName();
    private String checkCode;
    private String checkId;
    private String dynamicQuestion;
    private String enMethod;
    private String instructionUrl = "";
    private String msisdnType;
    private String multiSubs;
    /**
     * Stays null until a PaycodeInfo element is parsed; AuthChecker treats null as an error for
     * return codes "2" and "6".
     */
    private PayCodeInfo paycodeInfo = null;
    private String payPassStatus;
    private boolean payPassed = false;
    private String payWapOrder;
    private String promptMsg = "";
    private String promptUrl = "";
    private String randNum;
    private String respMd5 = "";
    private String sessionId;
    /**
     * Defaults to "0", which AuthChecker reads as switch off when the reply carries no
     * SmsCodeSwitch.
     */
    private String smsCodeSwitch = "0";
    private String tradeId = "";
    /**
     * Filled from OrderID; AuthChecker copies it into the order when a processor accepts.
     */
    private String orderId;
    private String orderValidDate = "";

    /**
     * Reads the id attribute of every type element as an int, every mobile id as a string, and
     * every Item as a labelled view entry keyed by its name. getElementsByTagName searches all
     * descendants, so nesting depth does not matter. A type id that is missing or not a number
     * makes Integer.valueOf throw NumberFormatException.
     */
    private static PayCodeInfo parsePaycodeInfo(String xml) throws IOException, ParserConfigurationException, SAXException {
        PayCodeInfo paycodeInfo = new PayCodeInfo();
        ByteArrayInputStream byteArray = new ByteArrayInputStream(xml.getBytes());
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(byteArray).getDocumentElement();
        NodeList items = root.getElementsByTagName("type");
        for (int i = 0; i < items.getLength(); i++) {
            paycodeInfo.addType(Integer.valueOf(((Element) items.item(i)).getAttribute("id")).intValue());
        }
        items = root.getElementsByTagName("mobile");
        for (int i = 0; i < items.getLength(); i++) {
            paycodeInfo.addMobile(((Element) items.item(i)).getAttribute("id"));
        }
        items = root.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String id = item.getAttribute("id");
            String name = item.getAttribute("name");
            String value = item.getAttribute("value");
            ViewItemInfo itemInfo = new ViewItemInfo();
            itemInfo.id = id;
            // The label is the name with a colon, e.g. name "Price" gives "Price:"; DOM returns an
            // empty string for a missing attribute, so the label is then ":".
            itemInfo.label = new StringBuilder(String.valueOf(name)).append(":").toString();
            itemInfo.value = value;
            // Price, count and rent time are highlighted, everything else is black
            if (itemInfo.id.equals("totalprice") || itemInfo.id.equals("itemcount") || itemInfo.id.equals("itemprice") || itemInfo.id.equals("renttime")) {
                itemInfo.labelColor = itemInfo.valueColor = -39424;
            } else {
                itemInfo.labelColor = itemInfo.valueColor = -16777216;
            }
            paycodeInfo.addItemName(name);
            paycodeInfo.putItem(name, itemInfo);
        }
        return paycodeInfo;
    }

    public final String getEnMethod() {
        return this.enMethod;
    }

    @Override
    public final void setOrderId(String id) {
        this.orderId = id;
    }

    @Override
    public final boolean parse(String content, OrderInfo data) throws IOException, XmlPullParserException {
        XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
        pullParser.setInput(new ByteArrayInputStream(content.getBytes()), "utf-8");
        int event = pullParser.getEventType();
        // Collects the PayCodeList elements back into XML for storage
        StringBuffer payCodeBuffer = new StringBuffer();
        while (event != XmlPullParser.END_DOCUMENT) {
            // Cases 2 and 3 are XmlPullParser.START_TAG and END_TAG; text and all other events go
            // to default.
            switch (event) {
                case 2:
                    String name = pullParser.getName();
                    // Each nextText call reads the element's text and leaves the parser on its
                    // END_TAG, which the next() at the loop end then skips, so these elements
                    // never reach case 3.
                    if ("ReturnCode".equals(name)) {
                        setReturnCode(pullParser.nextText());
                        break;
                    } else if ("SessionID".equals(name)) {
                        this.sessionId = pullParser.nextText();
                        break;
                    } else if ("CheckID".equals(name)) {
                        this.checkId = pullParser.nextText();
                        break;
                    } else if ("CheckCode".equals(name)) {
                        this.checkCode = pullParser.nextText();
                        break;
                    } else if ("PayPassStatus".equals(name)) {
                        this.payPassStatus = pullParser.nextText();
                        break;
                    } else if ("SessionID".equals(name)) {
                        this.sessionId = pullParser.nextText();
                        break;
                    } else if ("MultiSubs".equals(name)) {
                        this.multiSubs = pullParser.nextText();
                        break;
                    } else if ("OrderID".equals(name)) {
                        this.orderId = pullParser.nextText();
                        break;
                    } else if ("randNum".equals(name)) {
                        this.randNum = pullParser.nextText();
                        break;
                    } else if ("DynamicQuest".equals(name)) {
                        this.dynamicQuestion = pullParser.nextText();
                        break;
                    } else if ("SmsCodeSwitch".equals(name)) {
                        this.smsCodeSwitch = pullParser.nextText();
                        // The switch value is also stored globally as the license flag.
                        GlobalConfig.setLicenseFlag(this.smsCodeSwitch);
                        break;
                    } else if ("OnderValidDate".equals(name)) {
                        this.orderValidDate = pullParser.nextText();
                        break;
                    } else if ("TradeID".equals(name)) {
                        String token = pullParser.nextText();
                        if (token != null) {
                            this.tradeId = token;
                            break;
                        }
                        break;
                    } else if ("PaycodeInfo".equals(name)) {
                        // The fragment runs from the first literal <PaycodeInfo> through the end
                        // of the first </PaycodeInfo> in content, since PayCodeInfo is built by a
                        // DOM parse of that text alone; the pull parser still walks the element's
                        // children afterwards.
                        String paycodeStr = content.substring(content.indexOf("<PaycodeInfo>"), content.indexOf("</PaycodeInfo>") + "</PaycodeInfo>".length());
                        try {
                            this.paycodeInfo = parsePaycodeInfo(paycodeStr);
                            break;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            break;
                        } catch (SAXException e2) {
                            e2.printStackTrace();
                            break;
                        }
                    } else if ("PayCodeList".equalsIgnoreCase(name)) {
                        // PayCodeList, Count, PayCode, ID and Type are matched ignoring case and
                        // rewritten with fixed-case tags, e.g. <count>5</count> is stored as
                        // <Count>5</Count>.
                        payCodeBuffer.append("<PayCodeList>");
                        break;
                    } else if ("Count".equalsIgnoreCase(name)) {
                        // Unlike nextText, next() stops on the text event, so the element's
                        // END_TAG is still seen in case 3, which appends the closing tag.
                        pullParser.next();
                        payCodeBuffer.append("<Count>");
                        payCodeBuffer.append(pullParser.getText());
                        break;
                    } else if ("PayCode".equalsIgnoreCase(name)) {
                        payCodeBuffer.append("<PayCode>");
                        break;
                    } else if ("ID".equalsIgnoreCase(name)) {
                        pullParser.next();
                        payCodeBuffer.append("<ID>");
                        payCodeBuffer.append(pullParser.getText());
                        break;
                    } else if ("Type".equalsIgnoreCase(name)) {
                        // When Type has no text, next() lands on its END_TAG, which the loop's
                        // next() then skips, so neither the opening nor the closing Type tag is
                        // written.
                        pullParser.next();
                        if (!TextUtils.isEmpty(pullParser.getText())) {
                            payCodeBuffer.append("<Type>");
                            payCodeBuffer.append(pullParser.getText());
                            break;
                        }
                        break;
                    } else if ("PromptMsg".equals(name)) {
                        this.promptMsg = pullParser.nextText();
                        break;
                    } else if ("PromptUrl".equals(name)) {
                        this.promptUrl = pullParser.nextText();
                        break;
                    } else if ("RespMd5".equals(name)) {
                        this.respMd5 = pullParser.nextText();
                        break;
                    } else if ("AllPayWay".equals(name)) {
                        // The AllPayWay text is passed to GlobalConfig.setOrderId; it does not
                        // change this reply's orderId.
                        GlobalConfig.setOrderId(pullParser.nextText());
                        break;
                    } else if ("PayWapOrder".equals(name)) {
                        this.payWapOrder = pullParser.nextText();
                        break;
                    } else if ("ErrorMsg".equals(name)) {
                        String error = pullParser.nextText();
                        setErrorMsg(error);
                        // The error text goes both to this parser's error field and to the order.
                        data.setErrorMsg(error);
                        break;
                    } else if ("EnMethod".equals(name)) {
                        this.enMethod = pullParser.nextText();
                        break;
                    } else if ("MSISDNType".equals(name)) {
                        this.msisdnType = pullParser.nextText();
                        break;
                    } else if ("InstructionUrl".equals(name)) {
                        this.instructionUrl = pullParser.nextText();
                        break;
                    } else {
                        break;
                    }
                case 3:
                    String name2 = pullParser.getName();
                    if ("PayCodeList".equalsIgnoreCase(name2)) {
                        payCodeBuffer.append("</PayCodeList>");
                        // At the end of each PayCodeList the rebuilt XML is saved under the
                        // order's package name and the buffer is cleared, so a second list is
                        // stored on its own.
                        PayCodeStore.saveInfo(payCodeBuffer.toString(), data.getPackageName());
                        payCodeBuffer = new StringBuffer();
                        break;
                    } else if ("Count".equalsIgnoreCase(name2)) {
                        payCodeBuffer.append("</Count>");
                        break;
                    } else if ("ID".equalsIgnoreCase(name2)) {
                        payCodeBuffer.append("</ID>");
                        break;
                    } else if ("Type".equalsIgnoreCase(name2)) {
                        payCodeBuffer.append("</Type>");
                        break;
                    } else if ("PayCode".equalsIgnoreCase(name2)) {
                        payCodeBuffer.append("</PayCode>");
                        break;
                    } else {
                        break;
                    }
                default:
                    break;
            }
            event = pullParser.next();
        }
        return true;
    }

    public final String getDynamicQuestion() {
        // Logs the question at info level each time it is read.
        Logger.info("AuthResponse", "Dynamic Question->" + this.dynamicQuestion);
        return this.dynamicQuestion;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getCheckId() {
        return this.checkId;
    }

    public final String getCheckCode() {
        return this.checkCode;
    }

    public final String getPayPassStatus() {
        return this.payPassStatus;
    }

    @Override
    public final String getOrderId() {
        return this.orderId;
    }

    public final String getOrderValidDate() {
        return this.orderValidDate;
    }

    public final String getMsisdnType() {
        return this.msisdnType;
    }

    public final PayCodeInfo getPaycodeInfo() {
        return this.paycodeInfo;
    }

    public final String getPromptMsg() {
        return this.promptMsg;
    }

    public final String getPromptUrl() {
        return this.promptUrl;
    }

    public final String getTradeId() {
        return this.tradeId;
    }

    public final String getSmsCodeSwitch() {
        return this.smsCodeSwitch;
    }

    public final String getInstructionUrl() {
        return this.instructionUrl;
    }

    public final boolean isPayPassed() {
        return this.payPassed;
    }

    public final String getPayWapOrder() {
        return this.payWapOrder;
    }
}
