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

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_3;
import pt.opensoft.swing.base.Numeric_Field;

/**
 * Table for Modelo 37 - Rosto (UI Layer).
 * 
 * Fields:
 * [Q03] Código do Serviço de Finanças da Sede ou Domicílio Fiscal
 */
public class UITable_3 extends pt.opensoft.swing.base.UITable
{
    
    protected Table_3 data;
    
    public Numeric_Field fQ03_SF;

    
    /**
     * Public constructor.
     */
    public UITable_3 (pt.opensoft.swing.base.Form parent, Table_3 data, boolean readOnlyFlag)
    {
        super(parent, " Código do Serviço de Finanças da Sede ou Domicílio Fiscal ", " 3 ");
        
        this.data = data;
        
        // Initialize all fields
        initializeFields(readOnlyFlag);
        
        
        this.setLayout(new BorderLayout());
        
        
        // Header
        this.add(buildHeader(), BorderLayout.NORTH);
        
        
        // Main section
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new LineBorder(Color.BLACK));
        
        
        GridBagConstraints c = new GridBagConstraints();
        // Components keep their preferred size; GridBagLayout copies c on every add, so the one
        // object can be reused.
        c.fill = GridBagConstraints.NONE;
        
        mainPanel.setLayout(new GridBagLayout());
        
        
        
        // The weighted empty labels in columns 0 and 3 share spare width equally and centre the
        // label and input between them.
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // Here the label is a direct cell of the main grid, and only the number and input share a
        // nested panel.
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(fQ03_SF.label, c);
        
        JPanel fQ03Aux = new JPanel();
        setConstraints(c, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(fQ03Aux, c);
        
        // BorderLayout keeps the number at its preferred width on the left and gives the input the
        // rest of the panel.
        fQ03Aux.setLayout(new BorderLayout());
        fQ03Aux.add(fQ03_SF.num, BorderLayout.WEST);
        fQ03Aux.add(fQ03_SF.component, BorderLayout.CENTER);
        
        addFocusHook("fQ03_SF", fQ03_SF.getFocusableComponent());

        
        setConstraints(c, 3, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // The filler row takes spare height so the field row stays at the top.
        setConstraints(c, 0, 1, 1, 1, 1.0D, 1.0D);
        mainPanel.add(new JPanel(), c);
        
        
        this.add(mainPanel);
        // End of Main section
        
        
        
        fillDependencies();
        
        updateView();
        
        // Listeners are added after updateView, so the value loaded from data is not handled as a
        // user edit.
        addListeners();
    }

    
    /**
     * Initialize all the fields.
     */
    protected void initializeFields(boolean readOnlyFlag)
    {
        fQ03_SF = new Numeric_Field("Código do Serviço de Finanças", "3", 0, false);
        fQ03_SF.setSize(4);

    }
    
    /**
     * Add listeners to all the fields.
     */
    protected void addListeners()
    {
        fQ03_SF.addFocusListener(this);
        
    }
    
    /**
     * Update the data with the values in the UI fields.
     */
    protected final void updateData()
    {
        // An empty field only clears the presence flag; the old code stays in the model but is
        // marked absent.
        if (!fQ03_SF.isEmpty())
        {
            // The code is stored as short, the type updateView reads back with setShortValue.
            data.setFQ03_SF(fQ03_SF.getShortValue());
        }
        else
        {
            data.hasFQ03_SF = false;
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
        if (data != null)
        {
            
            if (data.hasFQ03_SF)
            {
                fQ03_SF.setShortValue(data.getFQ03_SF());
            }
            else
            {
                // Resetting on an absent code stops a value from an earlier model staying visible.
                fQ03_SF.reset();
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
        // Anything but a Table_3 throws ClassCastException. The field is not refreshed here.
        this.data = (Table_3)newData;
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        super.actionPerformed(e);


    }
    
    
}
