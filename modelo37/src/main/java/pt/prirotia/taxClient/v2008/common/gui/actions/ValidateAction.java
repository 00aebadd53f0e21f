/*
 * Validates the whole declaration and shows the errors in the help panel, plus a count in a
 * dialog. The static validate is shared with the submit action. It walks every form and its
 * children to clear their errors, runs the validator, then walks them again to collect the errors
 * in form order.
 */
package pt.prirotia.taxClient.v2008.common.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import pt.opensoft.swing.EnhancedAction;
import pt.opensoft.swing.InfoDialog;
import pt.opensoft.swing.WarningDialog;
import pt.prirotia.taxClient.common.data.ErrorInfo;
import pt.prirotia.taxClient.v2008.common.data.Declaracao;
import pt.prirotia.taxClient.v2008.common.data.FormId;
import pt.prirotia.taxClient.v2008.common.gui.HelpManager;
import pt.prirotia.taxClient.v2008.common.validator.Validator;

/**
 * "Validar": valida a declaração e lista os erros no painel de ajuda.
 */
public class ValidateAction extends EnhancedAction {

    private Validator validator;

    private HelpManager helpManager;

    public ValidateAction(Validator validator, HelpManager helpManager, Icon smallIcon, Icon bigIcon) {
        super("Validar", smallIcon, bigIcon);
        this.validator = validator;
        this.helpManager = helpManager;
    }

    public void actionPerformed(ActionEvent e) {
        List errors = validate(validator);
        // The list goes to the help panel even when it is empty, which clears the errors shown
        // there before.
        helpManager.showErrors(errors);
        if (errors.isEmpty())
            new InfoDialog(null, "Validar", "A declaração não contém erros.");
        else
            new WarningDialog(null, "Validar", "A declaração contém " + errors.size() + " erro(s).");
    }

    /**
     * Limpa os erros de cada formulário e dos seus filhos, valida e devolve os erros (DeclError)
     * encontrados.
     */
    static List validate(Validator validator) {
        Declaracao declaracao = validator.getDeclaracao();
        // The first pass, with a null list, clears every form's errors before validating, so
        // errors left from an earlier run are not collected again.
        for (Iterator ids = declaracao.getFormIds(); ids.hasNext();)
            forEach(declaracao.getForm((FormId) ids.next()), null);
        validator.validate();
        List errors = new ArrayList();
        for (Iterator ids = declaracao.getFormIds(); ids.hasNext();)
            forEach(declaracao.getForm((FormId) ids.next()), errors);
        return errors;
    }

    /** Sem lista limpa os erros; com lista junta-lhe os erros. */
    private static void forEach(Object form, List errors) {
        // Objects that are not ErrorInfo, null included, are skipped together with their children.
        if (!(form instanceof ErrorInfo))
            return;
        ErrorInfo info = (ErrorInfo) form;
        if (errors == null)
            info.resetErrors();
        else if (info.getErrors() != null)
            errors.addAll(info.getErrors());
        List children = info.getChildren();
        // A null children list ends the descent at this form.
        for (int i = 0; children != null && i < children.size(); i++)
            forEach(children.get(i), errors);
    }
}
