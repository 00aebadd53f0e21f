package pt.opensoft.msg;

import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.VariableResolver;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import pt.opensoft.http.SessionUser;

/**
 * JSF implementation of a request (ServletRequest)
 *
 */
public class FacesRequest extends Request {

	private static final long serialVersionUID = -4542685716608907875L;

	/** Add message to a Components error type **/
	public static String ADD_MESSAGE_ERROR = "error";

	/** Add message to a Components warning type **/
	public static String ADD_MESSAGE_WARNING = "warning";

	/** Add message to a Components info type **/
	public static String ADD_MESSAGE_INFO = "info";

	/** Show message type error **/
	public static String SHOW_MESSAGE_ERROR = "error";

	/** Show message type warning **/
	public static String SHOW_MESSAGE_WARNING = "warning";

	/** Show message type info **/
	public static String SHOWMESSAGE_INFO = "info";

	/** Show message type fatal **/
	public static String SHOWMESSAGE_FATAL = "fatal";

	/**
	 * May be null. logout and getSessionUser return quietly in that case, while addMessage, getMethod and the
	 * bundle methods dereference it.
	 */
	private FacesContext facesContext;

	/**
	 * Guarda o Request JSF
	 *
	 * @param facesContext
	 *            contexto de donde vem a request
	 */

	public FacesRequest(FacesContext facesContext) {
		this.facesContext = facesContext;
	}

	/** @see pt.opensoft.msg.Request#getMethod() */
	public String getMethod() {
		return ((HttpServletRequest) facesContext.getExternalContext().getRequest()).getMethod();
	}

	/** @see pt.opensoft.msg.Request#getSession() */
	public Session getSession() {
		return null;
	}

	/** @see pt.opensoft.msg.Request#getSession(boolean) */
	public Session getSession(boolean create) {
		return null;
	}

	/** @see pt.opensoft.msg.Request#isSecure() */
	public boolean isSecure() {
		return false;
	}

	/**
	 * Add a global message to the page
	 *
	 * @param message
	 *            to be added
	 * @param sev
	 *            message severity
	 */
	public void addGlobalMessage(String message, FacesMessage.Severity sev) {
		// A null client id makes this a global message, not tied to any component. It uses the
		// current thread's context, not the stored one.
		FacesMessage m = new FacesMessage(message);
		m.setSeverity(sev);
		FacesContext.getCurrentInstance().addMessage(null, m);
	}

	/**
	 * Add a global error message to the page
	 *
	 * @param errorMessage
	 *            to be added
	 */
	public void addGlobalError(String errorMessage) {
		addGlobalMessage(errorMessage, FacesMessage.SEVERITY_ERROR);
	}

	/**
	 * Adiciona uma mensagem a um componente.
	 *
	 * @param componente
	 *            UIComponent ao qual queremos adicionar a mensagem
	 * @param msg
	 *            String com a mensagem que queremos apresentar.
	 * @param type
	 *            String que indica qual o tipo de mensagem para adicionar:
	 *            "error", "warning", "info" ou "fatal"; outro valor resulta em info
	 * @return null
	 */
	public String addMessage(UIComponent componente, String msg, String type) {

		FacesMessage message = new FacesMessage(msg);

		// type must not be null. Any value other than the four known ones falls back to info.
		if (type.equals("error"))
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
		else if (type.equals("warning"))
			message.setSeverity(FacesMessage.SEVERITY_WARN);
		else if (type.equals("info"))
			message.setSeverity(FacesMessage.SEVERITY_INFO);
		else if (type.equals("fatal"))
			message.setSeverity(FacesMessage.SEVERITY_FATAL);
		else
			message.setSeverity(FacesMessage.SEVERITY_INFO);

		facesContext.addMessage(componente.getClientId(facesContext), message);

		// Returning null from a JSF action keeps the current view.
		return null;

	}

	/**
	 * Returns the message bundle for the locale of the current view.
	 *
	 * @return ResourceBundle for the view locale
	 */
	public ResourceBundle getLocalizedBundle() {

		// The locale comes from the current view root, which must exist at this point.
		return ResourceBundle.getBundle("pt.opensoft.messageResource.MessageResources", facesContext.getViewRoot().getLocale());
	}

	/**
	 * Returns a message from the localized bundle.
	 *
	 * @param messageKey
	 *            String with the message key to search for.
	 * @return String internationalized
	 */
	public String getMessageFromLocalizedBundle(String messageKey) {

		// Throws MissingResourceException when the key is absent from the bundle.
		return getLocalizedBundle().getString(messageKey);
	}

	/**
	 * Logout from session
	 */
	public void logout() {
		if (facesContext != null) {
			ExternalContext externalContext = facesContext.getExternalContext();
			if (externalContext != null) {
				// getSession(false) avoids creating a session only to invalidate it.
				HttpSession session = (HttpSession) externalContext.getSession(false);
				if (session != null) {
					session.invalidate();
				}
			}
		}
	}

	/**
	 * @return This Requests FacesContext
	 */
	public FacesContext getFacesContext() {
		return facesContext;
	}

	/**
	 * Retorna o sessionUserBean desta session
	 *
	 * @return Referência para o sessionUserBean deste user
	 */
	public SessionUser getSessionUser() {

		if (facesContext == null) {
			return null;
		}

		try {
			ExternalContext exc = facesContext.getExternalContext();
			if (exc == null) {
				return null;
			}
			// Returns null when no session exists, rather than resolving the bean.
			if (exc.getSession(false) == null) {
				return null;
			}

			// Use the VariableResolver to resolve the session user bean
			VariableResolver vr = facesContext.getApplication().getVariableResolver();

			SessionUser sessionUserBean = (SessionUser) vr.resolveVariable(facesContext, "sessionUserBean");
			return sessionUserBean;
		} catch (IllegalStateException e) {
			return null;
		}

	}

}
