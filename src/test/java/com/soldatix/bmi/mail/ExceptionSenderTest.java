/*
 * Sends a report through ExceptionSender to a local GreenMail SMTP server. It checks the subject,
 * and that the body holds one "key : value" line per map entry in insertion order.
 */
package com.soldatix.bmi.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExceptionSenderTest {
	private GreenMail smtp;

	@Before
	public void startServer() {
		smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		smtp.setUser("app@mail.example", "app@mail.example", "PASSWORD");
		// These JavaMail system properties point at the local server. They are cleared after the
		// test so they do not stay set for other tests in the same JVM.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", "3025");
	}

	@After
	public void stopServer() {
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		smtp.stop();
	}

	@Test
	public void mailsOneKeyValueLinePerEntry() throws Exception {
		// A LinkedHashMap keeps insertion order, which the exact line list checked below depends
		// on.
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("Calculator", "Child metric");
		data.put("BMI", "17.4");

		new ExceptionSender().send("exception in Child metric", data);

		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals("exception in Child metric", mail.getSubject());
		// Splitting on an optional carriage return accepts both CRLF and LF line endings.
		List<String> lines = Arrays.asList(GreenMailUtil.getBody(mail).trim().split("\r?\n"));
		assertEquals(Arrays.asList("Calculator : Child metric", "BMI : 17.4"), lines);
	}
}
