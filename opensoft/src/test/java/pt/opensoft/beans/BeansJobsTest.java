package pt.opensoft.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.VariableResolver;

import org.junit.Test;

import pt.opensoft.http.SessionUser;
import pt.opensoft.trx.FacesErrorHandler;

public class BeansJobsTest {

	/** A backing bean whose first initialization fails. */
	static class Declaracoes extends GenericBean {
		int runs = 0;

		protected String init() throws Exception {
			if (++runs == 1)
				throw new IllegalStateException("base de dados indispon\u00edvel");
			return "lista";
		}
	}

	/** The JSF 1.2 host's part: makes a FacesContext the current one. */
	static abstract class Host extends FacesContext {
		static void use(FacesContext context) {
			setCurrentInstance(context);
		}
	}

	@Test
	public void outsideAFacesRequest() {
		Declaracoes bean = new Declaracoes();
		assertNull(bean.sessionUser);
		bean.setErrorHandler(new FacesErrorHandler() {
			public String getErrorMsg(String application, Exception e) {
				return application + ": " + e.getMessage();
			}
		});
		assertEquals("BeansJobsTest$Declaracoes: base de dados indispon\u00edvel", bean.initialize());
		assertEquals("lista", bean.initialize());
		assertNull(bean.initialize());
		assertEquals("lista", bean.forceInitialization());
		assertEquals(3, bean.runs);
		bean.setCaller("inicio");
		assertEquals("inicio", bean.goBack());
		assertTrue(bean.needsLogin("M37", "Entregar"));
		assertFalse(new SimpleBean().needsLogin("M37", "Entregar"));
	}

	@Test
	public void insideAFacesRequest() {
		FacesContext context = mock(FacesContext.class);
		Application application = mock(Application.class);
		VariableResolver resolver = mock(VariableResolver.class);
		SessionUser user = mock(SessionUser.class);
		when(context.getApplication()).thenReturn(application);
		when(application.getVariableResolver()).thenReturn(resolver);
		when(resolver.resolveVariable(context, "sessionUserBean")).thenReturn(user);
		when(user.getUserid()).thenReturn("501964843");
		Host.use(context);
		try {
			assertSame(user, new Declaracoes().sessionUser);
		} finally {
			Host.use(null);
		}
	}
}
