package pt.prirotia.taxClient.v2008.modelo37.ui.rosto;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_1;
import pt.opensoft.swing.base.NIF_Field;

/**
 * Table for Modelo 37 - Rosto (UI Layer).
 * 
 * Fields:
 * [Q01] Número de Identificação Fiscal do Declarante
 */
public class UITable_1 extends pt.opensoft.swing.base.UITable
{
    
    protected Table_1 data;
    
    public NIF_Field fQ01_Declarante;

    
    /**
     * Public constructor.
     */
    public UITable_1 (pt.opensoft.swing.base.Form parent, Table_1 data, boolean readOnlyFlag)
    {
        super(parent, " Número de Identificação Fiscal do Declarante ", " 1 ");
        
        this.data = data;
        
        // Initialize all fields
        initializeFields(readOnlyFlag);
        
        
        // Build order matters: fields are created first because the layout below adds their label,
        // num and component. The view is filled next, and listeners are added last, so values set
        // while filling the view reach no handler of this table.
        this.setLayout(new BorderLayout());
        
        
        // Header
        this.add(buildHeader(), BorderLayout.NORTH);
        
        
        // Main section
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new LineBorder(Color.BLACK));
        
        
        // One constraints object is reused for every add. GridBagLayout keeps its own copy per
        // component, so each setConstraints call only shapes the next add.
        GridBagConstraints c = new GridBagConstraints();
        // Components keep their preferred size instead of stretching to fill their cells.
        c.fill = GridBagConstraints.NONE;
        
        mainPanel.setLayout(new GridBagLayout());
        
        
        
        // The empty labels in the first and last columns both have horizontal weight 1.0, so they
        // take equal shares of spare width and keep the field centred.
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // Label, number and input share their own grid so they stay side by side as one unit in
        // the middle column.
        JPanel fQ01Aux = new JPanel();
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(fQ01Aux, c);
        
        fQ01Aux.setLayout(new GridBagLayout());
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ01Aux.add(fQ01_Declarante.label, c);
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ01Aux.add(fQ01_Declarante.num, c);
        setConstraints(c, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        fQ01Aux.add(fQ01_Declarante.component, c);
        
        addFocusHook("fQ01_Declarante", fQ01_Declarante.getFocusableComponent());

        
        setConstraints(c, 2, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // The filler row has vertical weight 1.0, takes the spare height and keeps the field row
        // at the top.
        setConstraints(c, 0, 1, 1, 1, 1.0D, 1.0D);
        mainPanel.add(new JPanel(), c);
        
        
        this.add(mainPanel);
        // End of Main section
        
        
        
        fillDependencies();
        
        updateView();
        
        addListeners();
    }

    
    /**
     * Initialize all the fields.
     */
    protected void initializeFields(boolean readOnlyFlag)
    {
        fQ01_Declarante = new NIF_Field("Número de Identificação Fiscal do Declarante", "1");
        

    }
    
    /**
     * Add listeners to all the fields.
     */
    protected void addListeners()
    {
        fQ01_Declarante.addFocusListener(this);
        
    }
    
    /**
     * Update the data with the values in the UI fields.
     */
    protected final void updateData()
    {
        // An empty field only clears the presence flag and leaves the stored NIF as it was, so the
        // flag, not the value, tells whether one is present.
        if (!fQ01_Declarante.isEmpty())
        {
            data.setFQ01_Declarante(fQ01_Declarante.getValue());
        }
        else
        {
            data.hasFQ01_Declarante = false;
        }
        
    }
    
    /**
     * Update all the crossbindings between fields of different tables.
     */
    protected void updateCrossBindings()
    {
        updateCrossBindings(null);
    }

    /**
     * Update all the crossbindings between fields of different tables.
     * 
     * @param component
     *            The component causing the cross-binding update.  
     */
    protected void updateCrossBindings(JComponent component)
    {

        
    }    
    
    /**
     * Update the UI fields with the values in the data.
     */
    protected final void updateView()
    {
        // With no model there is nothing to show, and the field keeps whatever it held.
        if (data != null)
        {
            
            if (data.hasFQ01_Declarante)
            {
                fQ01_Declarante.setValue(data.getFQ01_Declarante());
            }
            else
            {
                // Resetting on an absent value stops a NIF from an earlier model lingering in the
                // field.
                fQ01_Declarante.reset();
            }
            
            
            
        }
        else
        {
            return;
        }

        
    }
    
    /**
     * Apply all validations and behaviour to this table.
     */
    protected final void applyValidationsAndBehaviour()
    {
        
    }
    
    /**
     * Fill all dependencies between tables in the table's data.
     */
    void fillDependencies() 
    {

    }
    
    
    
    public Object getData()
    {
        return this.data;
    }
    
    public void setData(Object newData)
    {
        // Anything but a Table_1 throws ClassCastException, while null is accepted. The view is
        // not refreshed here; updateView must run to show the new model.
        this.data = (Table_1)newData;
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        super.actionPerformed(e);


    }
    
    
}
