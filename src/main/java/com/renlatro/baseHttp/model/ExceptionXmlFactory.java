package com.renlatro.baseHttp.model;

import com.renlatro.util.xml.XmlItemParser;
import com.renlatro.util.xml.XmlObject;
import com.renlatro.util.xml.XmlObjectFactory;

/**
 * Binds the root "exception" to ExceptionXml; each parser's setter and getter touch the same field.
 */
public class ExceptionXmlFactory extends XmlObjectFactory {
	public ExceptionXmlFactory() {
		super("exception", ExceptionXml.class);
		this.AddParser("errorCode", new XmlItemParser() {
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ExceptionXml message = (ExceptionXml) value;
				message.setErrorCode(item);
			}

			@Override
			public String getValueItemString(XmlObject value) {
				ExceptionXml message = (ExceptionXml) value;
				return message.getErrorCode();
			}
		});
		this.AddParser("errorMsg", new XmlItemParser() {
			@Override
			public void SetValueItem(XmlObject value, String item) {
				ExceptionXml message = (ExceptionXml) value;
				message.setErrorMsg(item);
			}

			@Override
			public String getValueItemString(XmlObject value) {
				ExceptionXml message = (ExceptionXml) value;
				return message.getErrorMsg();
			}
		});
	}

	@Override
	public XmlObject createInstance() {
		return new ExceptionXml();
	}
}
