/*
 * Maps the XML element mtkRegister onto ServertMtkRegisterResponceXml by registering one
 * XmlItemParser for each of the child tags resultCode, resultMsg and userId. For a tag,
 * SetValueItem casts the target to the register type and stores the text. getValueItemString reads
 * the same field back, so the tag name ties one field to both directions. The tag names are
 * camelCase, unlike the upper-case names in the fee factory.
 */
package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlItemParser;
import com.renlatro.util.xml.XmlObject;
import com.renlatro.util.xml.XmlObjectFactory;

public class ServertMtkRegisterResponceXmlFactory extends XmlObjectFactory {
	public ServertMtkRegisterResponceXmlFactory() {
		super("mtkRegister", ServertMtkRegisterResponceXml.class);
		this.AddParser("resultCode", new XmlItemParser() {
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				message.setResultCode(item);
			}

			@Override
			public String getValueItemString(XmlObject value) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				return message.getResultCode();
			}
		});
		this.AddParser("resultMsg", new XmlItemParser() {
			
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				message.setResultMsg(item);
			}
			
			@Override
			public String getValueItemString(XmlObject value) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				return message.getResultMsg();
			}
		});
		this.AddParser("userId", new XmlItemParser() {
			
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				message.setUserId(item);
			}
			
			@Override
			public String getValueItemString(XmlObject value) {
				ServertMtkRegisterResponceXml message = (ServertMtkRegisterResponceXml) value;
				return message.getUserId();
			}
		});
	}

	@Override
	public XmlObject createInstance() {
		return new ServertMtkRegisterResponceXml();
	}

}
