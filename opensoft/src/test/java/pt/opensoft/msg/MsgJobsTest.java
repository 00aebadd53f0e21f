/*
 * Exercises two request types: SimpleRequest filled from a delimited name=value string outside any
 * web container, and FacesRequest built on Mockito mocks of the JSF objects it reads. The Faces
 * test stubs a chain from context to view root locale, from external context to session, and from
 * application to variable resolver. It then checks that messages are added under the component's
 * client id, or under a null id for global errors. It also checks that bundle lookup uses the view
 * locale and that logout invalidates the session.
 */
package pt.opensoft.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.VariableResolver;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import pt.opensoft.http.SessionUser;

public class MsgJobsTest {

	@Test
	public void simpleRequestFromNameValues() {
		SimpleRequest request = new SimpleRequest();
		// The text null is read back as a null value, not as a four-letter string.
		request.parseNameValue("nif=501964843;data=2008-02-29;obs=null", ";");
		assertEquals(501964843, request.getInt("nif"));
		assertEquals("2008-02-29", request.getDate("data", "yyyy-MM-dd").format("yyyy-MM-dd"));
		assertNull(request.getValue("obs"));
		try {
			// isPost must throw IllegalAccessError here; fail() is reached only if it returns.
			request.isPost();
			fail();
		} catch (IllegalAccessError e) {
			// no method outside the web
		}
	}

	/** Makes a FacesContext the current one, as the JSF 1.2 host does. */
	static abstract class Host extends FacesContext {
		/**
		 * FacesContext.setCurrentInstance is protected, so only a subclass can call it; this
		 * static helper opens it to the test.
		 */
		static void use(FacesContext context) {
			setCurrentInstance(context);
		}
	}

	/** The JSF 1.2 host's part: a FacesContext with a view root, external context and session. */
	@Test
	public void facesRequest() {
		FacesContext context = mock(FacesContext.class);
		UIViewRoot root = mock(UIViewRoot.class);
		when(root.getLocale()).thenReturn(new Locale("pt", "PT"));
		when(context.getViewRoot()).thenReturn(root);
		ExternalContext external = mock(ExternalContext.class);
		HttpSession session = mock(HttpSession.class);
		when(context.getExternalContext()).thenReturn(external);
		when(external.getSession(false)).thenReturn(session);
		Application application = mock(Application.class);
		VariableResolver resolver = mock(VariableResolver.class);
		SessionUser user = mock(SessionUser.class);
		when(context.getApplication()).thenReturn(application);
		when(application.getVariableResolver()).thenReturn(resolver);
		when(resolver.resolveVariable(context, "sessionUserBean")).thenReturn(user);
		UIComponent component = mock(UIComponent.class);
		when(component.getClientId(context)).thenReturn("form:nif");

		FacesRequest request = new FacesRequest(context);
		assertNull(request.addMessage(component, "NIF inv\u00e1lido", "error"));
		// One captor records both addMessage calls, and getValue returns the latest capture, so
		// each assertion reads the message of the call just verified.
		ArgumentCaptor message = ArgumentCaptor.forClass(FacesMessage.class);
		verify(context).addMessage(eq("form:nif"), (FacesMessage) message.capture());
		assertSame(FacesMessage.SEVERITY_ERROR, ((FacesMessage) message.getValue()).getSeverity());
		// The mocked context is current only while the global error is added and is cleared in
		// finally, so no later test sees it as the current instance.
		Host.use(context);
		try {
			request.addGlobalError("Servi\u00e7o indispon\u00edvel");
		} finally {
			Host.use(null);
		}
		verify(context).addMessage((String) isNull(), (FacesMessage) message.capture());
		assertEquals("Servi\u00e7o indispon\u00edvel", ((FacesMessage) message.getValue()).getSummary());

		assertEquals("A sua sess\u00e3o expirou. Por favor autentique-se novamente.",
				request.getMessageFromLocalizedBundle("sessao.expirada"));
		try {
			request.getMessageFromLocalizedBundle("nao.existe");
			fail();
		} catch (MissingResourceException e) {
			// unknown key
		}
		assertSame(user, request.getSessionUser());
		request.logout();
		verify(session).invalidate();
		// With no context, getSessionUser returns null instead of throwing.
		assertNull(new FacesRequest(null).getSessionUser());
	}
}
