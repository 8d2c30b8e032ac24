package ru.pelrano.idecs.identityservice.ws.common.captcha;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotNull;
import static org.testng.Assert.assertTrue;

import java.net.URL;

import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import autotest.StandIns;

public class CaptchaServiceTest {

	@BeforeClass
	public void startCaptchaServer() {
		StandIns.start("CaptchaServer", "127.0.0.4", 80);
	}

	@Test
	public void generatesFindsAndValidatesCaptcha() throws Exception {
		// The WSDL's endpoint address is built from the Host header, so the calls go to the host
		// the WSDL was fetched from.
		CaptchaService service = new CaptchaService_Service(new URL("http://wsdl-host.example/identityservice/CaptchaService?wsdl"))
				.getRegisterServiceSOAP();
		GenerateCaptchaRequest generate = new GenerateCaptchaRequest();
		generate.setLength((short) 5);
		GenerateCaptchaResponse generated = service.generateCaptcha(generate);
		// The generated text must have exactly the requested length.
		assertEquals(generated.getCaptcha().length(), 5);
		FindCaptchaRequest find = new FindCaptchaRequest();
		find.setCaptchaId(generated.getCaptchaId());
		assertEquals(service.findCaptcha(find).getCaptcha(), generated.getCaptcha());
		ValidateCaptchaRequest validate = new ValidateCaptchaRequest();
		validate.setCaptchaId(generated.getCaptchaId());
		validate.setCaptcha(generated.getCaptcha());
		assertTrue(service.validateCaptcha(validate).isValidateResult());
	}

	@Test
	public void wrongGuessIsRefusedThroughTheBuiltInWsdlAddress() {
		// The no-argument constructor uses the WSDL location built into the service class, not an
		// address given here.
		CaptchaService service = new CaptchaService_Service().getRegisterServiceSOAP();
		// No length is set, so the server picks its own default.
		Long id = service.generateCaptcha(new GenerateCaptchaRequest()).getCaptchaId();
		ValidateCaptchaRequest validate = new ValidateCaptchaRequest();
		validate.setCaptchaId(id);
		// '!' never occurs in a generated captcha, so this guess can never match.
		validate.setCaptcha("wrong!");
		ValidateCaptchaResponse response = service.validateCaptcha(validate);
		assertFalse(response.isValidateResult());
		assertNotNull(response.getError());
	}
}
