/*
 * Writes one "key : value" line per map entry and mails the text through GMailSender, with the
 * exception name as the subject. Any Throwable from building or sending, including a null map, is
 * caught and dropped, so callers never see a failure.
 */
package com.soldatix.bmi.mail;

import java.util.Map;

/**
 * mail exceptions and other errors.
 */
public class ExceptionSender {

	public void send(String exceptionName, Map<String, String> dataMap) {
		try {
			GMailSender sender = new GMailSender("app@mail.example",
					"PASSWORD");
			StringBuffer mailBody = new StringBuffer();
			for (String key : dataMap.keySet()) {
				mailBody.append(key).append(" : ").append(dataMap.get(key))
						.append("\n");
			}
			sender.sendMail(exceptionName, // subject
					mailBody.toString(), // body
					"app@mail.example", // sender
					"app@mail.example");// receiver
		} catch (Throwable t) {
			// do nothing.
		}
	}
}
