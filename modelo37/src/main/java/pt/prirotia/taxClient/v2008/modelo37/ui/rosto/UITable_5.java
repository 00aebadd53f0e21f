/*
 * Shows and edits the declaration-type field of Modelo 37's cover page as two radio choices in
 * stacked rows, each with a caption and a shaded box holding a number and its button. The
 * constructor creates the Radio_Field with keys "1" and "2", builds each row by looking its key up
 * through getChoice, loads the Table_5 record through updateView and then attaches an action
 * listener. updateData writes the selected value back or clears the presence flag when none is
 * selected; updateView selects the stored value or resets the field.
 */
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

import pt.prirotia.taxClient.v2008.modelo37.data.rosto.Table_5;
import pt.opensoft.swing.ColorUtil;
import pt.opensoft.swing.base.Radio_Field;

/**
 * Table for Modelo 37 - Rosto (UI Layer).
 * 
 * Fields:
 * [Q05] Tipo de Declaração
 */
public class UITable_5 extends pt.opensoft.swing.base.UITable
{
    
    protected Table_5 data;
    
    public Radio_Field fQ05_Tipo;

    
    /**
     * Public constructor.
     */
    public UITable_5 (pt.opensoft.swing.base.Form parent, Table_5 data, boolean readOnlyFlag)
    {
        super(parent, " Tipo de Declaração ", " 5 ");
        
        this.data = data;
        
        // Initialize all fields
        initializeFields(readOnlyFlag);
        
        
        // The field must exist before this point, since each row below fetches its button through
        // getChoice.
        this.setLayout(new BorderLayout());
        
        
        // Header
        this.add(buildHeader(), BorderLayout.NORTH);
        
        
        // Main section
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new LineBorder(Color.BLACK));
        
        
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        
        mainPanel.setLayout(new GridBagLayout());
        
        
        
        // Columns 0 and 4 hold empty labels with horizontal weight 1.0 while columns 1 to 3 have
        // 0.0, so spare width is shared by the two edges and both rows stay centred.
        setConstraints(c, 0, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        setConstraints(c, 1, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("1ª Declaração do Ano", SwingConstants.LEFT, BorderFactory.createEmptyBorder()), c);
        
        JPanel choice0P = new JPanel();
        // Each choice box gets a darker shade of its own default background and an etched border,
        // setting the numbered button apart from its caption.
        choice0P.setBackground(ColorUtil.darken(choice0P.getBackground(), 0.90D));
        choice0P.setBorder(BorderFactory.createEtchedBorder());
        setConstraints(c, 2, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(choice0P, c);
        
        choice0P.setLayout(new BorderLayout());
        
        choice0P.add(localLabel(" 1 ",  SwingConstants.CENTER, BorderFactory.createEmptyBorder(), false), BorderLayout.WEST);
        
        
        // The key passed to getChoice must match one given to addChoice in initializeFields; here
        // "1" is the button beside the first-declaration caption.
        choice0P.add(fQ05_Tipo.getChoice("1").b, BorderLayout.CENTER);
        
        
        // Each radio button gets its own focus hook, keyed by the field name plus the choice key,
        // for example fQ05_Tipo_1.
        addFocusHook("fQ05_Tipo_1", fQ05_Tipo.getChoice("1").b);
        

        // Column 3 holds an empty zero-weight label, adding a gap after the choice box.
        setConstraints(c, 3, 0, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        setConstraints(c, 4, 0, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // Row 1 repeats the pattern of row 0 for the replacement declaration, with the box
        // numbered " 2 " and key "2".
        setConstraints(c, 0, 1, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        setConstraints(c, 1, 1, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("Declaração de Substituição", SwingConstants.LEFT, BorderFactory.createEmptyBorder()), c);
        
        JPanel choice1P = new JPanel();
        choice1P.setBackground(ColorUtil.darken(choice1P.getBackground(), 0.90D));
        choice1P.setBorder(BorderFactory.createEtchedBorder());
        setConstraints(c, 2, 1, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(choice1P, c);
        
        choice1P.setLayout(new BorderLayout());
        
        choice1P.add(localLabel(" 2 ",  SwingConstants.CENTER, BorderFactory.createEmptyBorder(), false), BorderLayout.WEST);
        
        
        choice1P.add(fQ05_Tipo.getChoice("2").b, BorderLayout.CENTER);
        
        
        addFocusHook("fQ05_Tipo_2", fQ05_Tipo.getChoice("2").b);
        

        setConstraints(c, 3, 1, 1, 1, 0.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        setConstraints(c, 4, 1, 1, 1, 1.0D, 0.0D, 5, 5, 5, 5, GridBagConstraints.BOTH);
        mainPanel.add(localLabel("", SwingConstants.CENTER, BorderFactory.createEmptyBorder()), c);
        
        // A filler in row 2 with vertical weight 1.0 absorbs extra height, keeping both choice
        // rows at the top.
        setConstraints(c, 0, 2, 1, 1, 1.0D, 1.0D);
        mainPanel.add(new JPanel(), c);
        
        
        this.add(mainPanel);
        // End of Main section
        
        
        
        fillDependencies();
        
        updateView();
        
        // The action listener is attached after updateView, so setting the stored choice during
        // construction happens before this table is registered for action events.
        addListeners();
    }

    
    /**
     * Initialize all the fields.
     */
    protected void initializeFields(boolean readOnlyFlag)
    {
        // The field's own name and number are blank; the visible numbers come from the " 1 " and "
        // 2 " labels built into each choice box in the constructor.
        fQ05_Tipo = new Radio_Field(" ", " ");
        
        	// Each key is paired with a byte value, 1 for key "1" and 2 for key "2".
        	fQ05_Tipo.addChoice("1", "", (byte)1);
        
        	fQ05_Tipo.addChoice("2", "", (byte)2);
        

    }
    
    /**
     * Add listeners to all the fields.
     */
    protected void addListeners()
    {
        // Registers this table for the field's action events, which reach actionPerformed.
        fQ05_Tipo.addActionListener(this);
        
    }
    
    /**
     * Update the data with the values in the UI fields.
     */
    protected final void updateData()
    {
        // With no choice selected only hasFQ05_Tipo is cleared and the stored value is left as it
        // was; otherwise the selected value, for example 2 for the replacement declaration, goes
        // to the setter.
        if (!fQ05_Tipo.isEmpty())
        {
            data.setFQ05_Tipo(fQ05_Tipo.getValue());
        }
        else
        {
            data.hasFQ05_Tipo = false;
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
        // A null record leaves the buttons exactly as they are.
        if (data != null)
        {
            
            // The presence flag decides between selecting the stored choice and resetting the
            // field.
            if (data.hasFQ05_Tipo)
            {
                fQ05_Tipo.setValue(data.getFQ05_Tipo());
            }
            else
            {
                fQ05_Tipo.reset();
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
        // Any object that is not a Table_5 or null fails the cast; the buttons change only when
        // updateView next runs.
        this.data = (Table_5)newData;
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        // Radio clicks get only the UITable base handling; this table adds nothing of its own.
        super.actionPerformed(e);


    }
    
    
}
