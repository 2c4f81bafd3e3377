/*
 * Maps the XML element MTKFEERESP onto ServerMtkFeeResponseXml by registering one XmlItemParser
 * for each child tag: REGISTERURL, RESULTCODE and RESULTMSG. Each parser casts the XmlObject it
 * receives to ServerMtkFeeResponseXml. It then either stores the tag text through a setter or
 * reads it back through the matching getter, so one tag name links a field in both directions. The
 * tag names here are upper case, unlike the camelCase names in the register factory.
 */
package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlItemParser;
import com.renlatro.util.xml.XmlObject;
import com.renlatro.util.xml.XmlObjectFactory;

public class ServerMtkFeeResponseXmlFactory extends XmlObjectFactory {
	public ServerMtkFeeResponseXmlFactory() {
		super("MTKFEERESP", ServerMtkFeeResponseXml.class);
		this.AddParser("REGISTERURL", new XmlItemParser() {
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				message.setRegisterurl(item);
			}

			@Override
			public String getValueItemString(XmlObject value) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				return message.getRegisterurl();
			}
		});
		this.AddParser("RESULTCODE",new XmlItemParser() {
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				message.setResultcode(item);
				
			}
			
			@Override
			public String getValueItemString(XmlObject value) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				return message.getResultcode();
			}
		});
		this.AddParser("RESULTMSG", new XmlItemParser() {
			
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				message.setResultmsg(item);
			}
			
			@Override
			public String getValueItemString(XmlObject value) {
				ServerMtkFeeResponseXml message = (ServerMtkFeeResponseXml) value;
				return message.getResultmsg();
			}
		});
	}

	@Override
	public XmlObject createInstance() {
		return new ServerMtkFeeResponseXml();
	}


}
