/*
 * Builds the Modelo 37 client by filling in the hooks of TaxClientGUI. It groups the file,
 * function and help actions into ListMaps keyed by action name, and supplies the form panel, card
 * layout manager, help manager and validator. It also registers the Modelo 37 error and form
 * designation tables. Most actions share _currentDeclaration and _initialValues from the base
 * class, whose Applet and ReadWrite entries drop the proxy action and mark the declaration
 * read-only. The validation action is created once and cached, so the public getter only returns
 * it after createFuncoesActions has run.
 */
package pt.prirotia.taxClient.v2008.modelo37.app;

import java.awt.Color;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import pt.prirotia.taxClient.common.data.DeclError;
import pt.prirotia.taxClient.v2008.common.app.TaxClientGUI;
import pt.prirotia.taxClient.v2008.common.data.FormId;
import pt.prirotia.taxClient.v2008.common.gui.AnexosMenu;
import pt.prirotia.taxClient.v2008.common.gui.CardLayoutManager;
import pt.prirotia.taxClient.v2008.common.gui.DeclaracaoTreeModel;
import pt.prirotia.taxClient.v2008.common.gui.FormPanel;
import pt.prirotia.taxClient.v2008.common.gui.FormTree;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;
import pt.prirotia.taxClient.v2008.common.gui.Titleable;
import pt.prirotia.taxClient.v2008.common.gui.actions.ConfigureProxyAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.HelpAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.NewFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.OpenFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.SaveFileAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.SaveFileAsAction;
import pt.prirotia.taxClient.v2008.common.gui.actions.ValidateAction;
import pt.prirotia.taxClient.v2008.common.gui.pf.PFHelpManager;
import pt.prirotia.taxClient.v2008.modelo37.data.DeclaracaoModelo37Params;
import pt.prirotia.taxClient.v2008.modelo37.gui.Modelo37CardLayoutManager;
import pt.prirotia.taxClient.v2008.modelo37.gui.Modelo37EventExceptionsHandler;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37NewFileAction;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37OpenFileAction;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37PrintAction;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37SaveFileAction;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37SaveFileAsAction;
import pt.prirotia.taxClient.v2008.modelo37.gui.actions.Modelo37SubmitAction;
import pt.prirotia.taxClient.v2008.modelo37.validator.Modelo37Validator;
import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.EnhancedToolBar;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.swing.TitledPanel2;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

public class Modelo37GUI extends TaxClientGUI {

    /**
     * Cached by getValidationAction(HelpManager); stays null until that method first runs.
     */
    protected ValidateAction validationAction;

    public Modelo37GUI(Titleable parent, Map initialValues) {
        super(parent, initialValues);
    }

    protected void initUIParameters() {
        super.initUIParameters();
        // Runs after super, so the Modelo 37 properties are loaded after the common ones.
        GUIParameters.load("/v2008/modelo37-app.properties");
    }

    /**
     * Wires the File actions. Save-as is built first because the save action takes it, and new and
     * open both take the save action, so the creation order cannot be swapped.
     */
    protected ListMap createActionsFile(DeclaracaoTreeModel declaracaoGUI){
        ListMap actionsFile = new ListHashMap();

        SaveFileAsAction saveFileAsAction = new Modelo37SaveFileAsAction(_parent, _currentDeclaration);
        SaveFileAction saveFileAction = new Modelo37SaveFileAction(_currentDeclaration, saveFileAsAction);
        NewFileAction newFileAction = getNewFileAction(declaracaoGUI, saveFileAction);
        OpenFileAction openFileAction = new Modelo37OpenFileAction(_parent, declaracaoGUI, saveFileAction, newFileAction, _initialValues);

        actionsFile.put("Novo", newFileAction);
        actionsFile.put("Abrir", openFileAction);
        actionsFile.put("Gravar", saveFileAction);
        actionsFile.put("GravarComo", saveFileAsAction);

        // Applet mode needs the exact value "ON" under key Applet. A null map or any other value
        // counts as a standalone run, and only that case gets the proxy configuration action.
        boolean isApplet = _initialValues != null && "ON".equals(_initialValues.get("Applet"));
        if(!isApplet) {
            actionsFile.put("ConfigurarProxy", new ConfigureProxyAction());
        }

        actionsFile.put("Imprimir", new Modelo37PrintAction(_currentDeclaration));
        return actionsFile;
    }

    /**
     * Protected hook, so a subclass can hand createActionsFile a different new-file action.
     */
    protected NewFileAction getNewFileAction(DeclaracaoTreeModel declaracaoGUI, SaveFileAction saveFileAction) {
        return new Modelo37NewFileAction(_parent, declaracaoGUI, saveFileAction, _initialValues);
    }

    protected ListMap createFuncoesActions(HelpManager helpManager) {
        ListMap actionsFuncoes = new ListHashMap();

        actionsFuncoes.put("Validar", getValidationAction(helpManager));
        boolean isApplet = _initialValues != null && "ON".equals(_initialValues.get("Applet"));
        // Submit gets its own fresh Modelo37Validator, so it and the cached validation action use
        // different validator instances over the same declaration.
        actionsFuncoes.put("Submeter", new Modelo37SubmitAction(_currentDeclaration, new Modelo37Validator(_currentDeclaration, _initialValues)));

        return actionsFuncoes;
    }

    /**
     * Returns a new validator on each call; only the one made during the first getValidationAction
     * call is kept.
     */
    protected Modelo37Validator getValidator() {
        return new Modelo37Validator(_currentDeclaration, _initialValues);
    }

    protected Icon getIconSmall() {
        return IconFactory.getIconSmall(GUIParameters.ICON_VALIDAR);
    }

    protected Icon getIconBig() {
        return IconFactory.getIconBig(GUIParameters.ICON_VALIDAR);
    }

    /**
     * Lazily creates the validation action; once it is set, later calls return the same instance
     * and ignore the helpManager passed in.
     */
    protected ValidateAction getValidationAction(HelpManager helpManager) {
        if (validationAction != null) {
            return validationAction;
        }
        return validationAction = new ValidateAction(getValidator(), helpManager, getIconSmall(), getIconBig());
    }

    /**
     * Returns null until the protected overload has been called.
     */
    public ValidateAction getValidationAction() {
        return validationAction;
    }

    /**
     * Both annex action maps come back empty, so this form offers no add or delete annex actions.
     */
    protected ListMap createNovoAnexoActions() {
        ListMap actionsNovoAnexo = new ListHashMap();

        return actionsNovoAnexo;
    }

    protected ListMap createDeleteAnexosAction(FormTree tree) {
        ListMap actionsDeleteAnexo = new ListHashMap();

        return actionsDeleteAnexo;
    }

    protected ListMap createHelpAction(HelpManager helpManager) {
        ListMap actionsHelp = new ListHashMap();

        actionsHelp.put("AjudaPreenchimento", new HelpAction(helpManager));

        return actionsHelp;
    }

    protected CardLayoutManager createCardLayoutManager(DeclaracaoTreeModel _currentDeclaration, HelpManager helpManager) {
        return new Modelo37CardLayoutManager(_currentDeclaration, helpManager, _initialValues);
    }

    protected FormPanel createFormPanel(CardLayoutManager cardLayoutManager) {
        // Uses the UIManager colour FormPanelNomeAnexo.background when the look and feel defines
        // it, otherwise the FormPanel default. In both cases the card layout manager's owner
        // component fills the centre.
        Color color = UIManager.getColor("FormPanelNomeAnexo.background");
        FormPanel formPanel;
        if(color != null) {
            formPanel = new FormPanel("Modelo 37", DeclaracaoModelo37Params.instance(), UIManager.getColor("FormPanelNomeAnexo.background"), false);
        } else {
            formPanel = new FormPanel("Modelo 37", DeclaracaoModelo37Params.instance());
        }
        formPanel.addInternal(cardLayoutManager.getOwner(), "Center");

        return formPanel;
    }

    protected String getAppTitle() {
        return "Modelo 37";
    }

    protected String getAppVersion() {
        return Modelo37ApplicationParameters.APP_VERSION;
    }

    protected String getInternalVersion() {
        return "v2008";
    }

    protected String getTax() {
        return "Modelo37";
    }

    public void disableActionsWhenReadOnly(ListMap actions) {
       // Nada ...
    }

    /**
     * Returns null, so no annex menu is supplied; the left toolbar and left panel hooks below do
     * the same.
     */
    protected AnexosMenu createAnexosMenu(FormTree tree, ListMap actionsNovoAnexo, ListMap actionsDeleteAnexo) {
        return null;
    }

    protected void setErrorsParameters() {
        // Sets the error parameters through a static call on DeclError rather than per
        // declaration.
        DeclError.setParameters(Modelo37ErrorsParameters.getInstance());
    }

    protected void setFormParameters() {
        // Registers DeclaracaoModelo37Params under the name Modelo37 through the static
        // FormId.addFormDesignation.
        FormId.addFormDesignation("Modelo37", DeclaracaoModelo37Params.instance());
    }

    /**
     * Gives only the handler's class name, while handleEventException builds a new handler
     * instance for each exception.
     */
    protected String getEventExceptionHandler() {
        return Modelo37EventExceptionsHandler.class.getName();
    }

    protected void handleEventException(Exception e) {
        new Modelo37EventExceptionsHandler().handle(e);
    }

    protected int getPanelsOrientation() {
        return 0;
    }

    protected EnhancedToolBar createLeftPanelToolbar(ListMap leftAlignedActions, EnhancedAction[] rightAlignedActions, int orientation, int textOrientation) {
        return null;
    }

    protected TitledPanel2 getLeftPanel(EnhancedToolBar toolbar) {
        return null;
    }

    /**
     * Only the exact value "N" under ReadWrite means read-only; a missing key or any other value
     * keeps the declaration editable. The map is read directly, so it must not be null here.
     */
    protected boolean hasReadOnlyFlag(Map initialValues) {
        return "N".equals(initialValues.get("ReadWrite"));
    }

    protected HelpManager getHelpManager(){
        return new PFHelpManager(_currentDeclaration);
    }

}
