/*
 * Builds the editing panel for a user-written function (a name field, a free-text body, and
 * buttons that add sliders and buttons) and turns it into a command name, a procedure body closed
 * by end, and a line-based save format that load reads back. Both the dialogs in actionPerformed
 * and the lines read by load go through addSlider and addButton, which append to the shared
 * sliders and buttons lists; nothing here removes entries. A button's first flag is computed from
 * obsFuncP when the button is added, so setObsFunc has to run before buttons are added for the
 * observer setting to reach them. getName also stores its result in oldName, which getOldName
 * hands back.
 */
package template.turtleFuncs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import template.BaseFunc;
import template.ButtonInfo;
import template.SliderInfo;
import template.Util;

//
//        Overview:  the superclass for all of the custom functions (
//                       turtle and observer )
//
//        Reference handling:
//
//            Two reference on breeds

public class Custom extends BaseFunc implements ActionListener {

    ///////////////////////////////////////////  Swing components  ///////////////////////////////////////////////////////////
    JTextField title = new JTextField(13);
    JLabel nameLabel = new JLabel("Function name:  "),
           bodyLabel = new JLabel("Function Body:  ");
    JTextArea body = new JTextArea(15, 25);
    JPanel top = new JPanel(),
           middle = new JPanel();

    JButton addSlider = new JButton("Add slider"),
            addButton = new JButton("Add button");



    /////////////////////////////////////////////////////  Constants   ///////////////////////////////////////////////////////
    final String offset = "  ";
    final String addSliderCommand = "add slider";
    final String addButtonCommand = "add button";
    final String toBodyCommand = "to body";




    //sliders and buttons added by the user
    Collection sliders = new ArrayList(),
               buttons = new ArrayList();

    //save/load strings
    public static String customWord = "<custom function>",
                         buttonWord = "Button",
                         sliderWord = "Slider",
                         nameWord = "Name",
                         bodyWord = "Body";


    //
    //important fields
    String oldName = "";


    /////////////////////////////////////////////////   constructors   //////////////////////////////////////////////////////
    //


    public Custom(Collection breeds) {
        this.breeds = breeds;

        //initialize this class
        body.setLineWrap(true);
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        // Caps the field's maximum height at its font size plus 10 pixels so the Y-axis BoxLayout
        // cannot stretch the one-line field vertically.
        title.setMaximumSize(new Dimension(title.getMaximumSize().width, title.getFont().getSize() + 10));
        title.setNextFocusableComponent(body);
        top.add(nameLabel);
        top.add(title);
        addSlider.setActionCommand(addSliderCommand);
        addSlider.addActionListener(this);
        addButton.setActionCommand(addButtonCommand);
        addButton.addActionListener(this);
        // A JTextField fires its action when Enter is pressed, so Enter in the name field reaches
        // actionPerformed with this command and moves focus to the body.
        title.setActionCommand(toBodyCommand);
        title.addActionListener(this);
        middle.setLayout(new BoxLayout(middle, BoxLayout.X_AXIS));
        middle.add(addSlider);
        middle.add(addButton);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(top);
        add(Box.createVerticalStrut(10));
        add(middle);
        add(Box.createVerticalStrut(10));
        add(bodyLabel);
        add(new JScrollPane(body));
        // Glue takes up leftover vertical space below the body so the components above keep their
        // sizes.
        add(Box.createVerticalGlue());
    }



    ///////////////////////////////////////////   public methods   ////////////////////////////////////////////////////////
    //


    //
    //Description:  the name of this function, for the combo box

    public String getName() {
        String name = "";
        // A blank or all-space title gives the placeholder; otherwise the raw text is used
        // untrimmed with spaces kept, unlike getCommand.
        if (title.getText().trim().equals(""))
            name = customWord;
        else
            name = "u-" + title.getText();
        // oldName changes only when getName runs, so getOldName reports whatever the most recent
        // getName call produced.
        if (!oldName.equals(name))
            oldName = name;
        return name;
    }


    //
    //Description:  every Custom leaves funcName empty, so Customs are told apart by the order
    //              they were made; a fresh one then joins the pages beside the changed ones

    static int made = 0;
    /**
     * Each instance takes the next value of the shared counter at construction: the first gets 0,
     * the second 1, and so on.
     */
    final int number = made++;

    public int compareTo(Object o1) {
        int result = super.compareTo(o1);
        // Used only when the parent comparison ties; the earlier-made Custom sorts first, e.g.
        // numbers 3 and 5 give -2.
        if (result == 0 && o1 instanceof Custom)
            return number - ((Custom) o1).number;
        return result;
    }


    public String getOldName() {
        return oldName;
    }



    //
    //Description:  the command form of this function name

    public String getCommand() {
        // Spaces become hyphens so the name forms one word, e.g. the title "jump high" gives
        // "u-jump-high"; a blank title gives "custom".
        if (title.getText().trim().equals(""))
            return "custom";
        else
            return "u-" + replace(title.getText(), " ", "-");
    }


    //
    //Description:  the body of this function

    public String getBody() {
        String res = body.getText().trim();
        // Cuts at the first line that begins with end, so anything from that line onward is
        // dropped, including a user-typed end.
        if (res.indexOf("\nend") != -1)
            res = res.substring(0, res.indexOf("\nend"));

        //if we have an old title line, strip it off
        if (res.startsWith("to ")) {
            final String oldRes = res;
            try {
                // Appending a newline before searching handles a body with no line break: for "to
                // walk", indexOf gives 7, plus 1 is 8, Math.min caps it at 7, so the body becomes
                // empty and only "\nend" remains.
                res = res.substring(Math.min(res.length(), (res + "\n").indexOf("\n") + 1),
                                    res.length())
                      + "\nend";

            } catch (java.lang.Exception e) {
                System.out.println("uh oh");
                res = oldRes;
            }
        } else
            res += "\nend";

        String result = Util.indent(res, offset);
        // Any end preceded by a newline and the two-space offset is moved back to the start of its
        // line, so the closing end is not indented with the body.
        result = replace(result, "\n  end", "\nend");

        return result;
    }


    //
    //Description:  checks that the name of the name
    //              of this function is valid

    public boolean finished() {
        // Blank or all-space titles are rejected with a dialog, since getCommand would then fall
        // back to the generic "custom".
        if (title.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this,
                                          "Please name your custom function",
                                          "Naming error",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    //
    //Description:  returns a description of this function for the user

    public String describe() {
        return ("Write your own function here.  You don't need to include the\n" +
                "\"to [function name]\", just write the body of the function.  You\n" +
                "don't need the \"end\" either.  A \"u-\" will be appended to the\n" +
                "beginning of the name you give this function.  Keep in mind that you\n" +
                "will have to append \"-<breed>\" to any other function in this model\n" +
                "you would like to call from your custom procedure, i.e. \"walk-frogs\",\n" +
                "this even applies to other custom functions, which already have the\n" +
                "\"u-\" appended to the beginning of their names, i.e. \"u-jump-frogs\".");
    }


    //
    //Description:  Info for any sliders associated
    //              with this function

    public SliderInfo[] getSliderInfo() {
        return (SliderInfo[])sliders.toArray(new SliderInfo[0]);
    }


    public ButtonInfo[] getButtonInfo() {
        return (ButtonInfo[])buttons.toArray(new ButtonInfo[0]);
    }



    //
    //Description:  adds a button to the internal representation
    //              of this custom function


    public void addButton(String lineToRun) {
        // The flag is the inverse of obsFuncP as it stands at this call, so a button added before
        // setObsFunc(true) keeps the turtle value.
        buttons.add(new ButtonInfo(!obsFuncP,   // forever
                                   lineToRun,
                                   false)); //not on top
    }


    //
    //Description:  adds a slider to the internal representation
    //              of this custom function

    public void addSlider(String name) {
        // Every slider gets the same fixed numbers 0, 99 and 50; only the name comes from the
        // caller.
        sliders.add(new SliderInfo(name,
                                   0,
                                   99,
                                   50));
    }

    //
    //Description:  sets this custom function to be a turtle or observer function
    //

    public void setObsFunc(boolean obs) {
        obsFuncP = obs;
    }



    ///////////////////////////////////////   public saving and loading methods   //////////////////////////////////////
    //


    //
    //Description:  returns the save format of this function

    public String save() {
        // Produces one header line, one Name line, one line per button and slider, and a final
        // Body line.
        String result = functionWord + " " + customWord + "\n";
        result += nameWord + offset + Util.quote(title.getText()) + "\n";
        result += saveButtons();
        result += saveSliders();
        // Newlines in the body are written as a backslash followed by n, so the whole body fits on
        // the single line that load finds after splitting on newlines.
        result += bodyWord + offset + Util.quote(Util.replace(body.getText().trim(), "\n", "\\n"));

        return result;
    }


    public String saveButtons() {
        String res = "";

        // Only each button's command line is saved; on load, addButton recomputes the flag from
        // obsFuncP at that time.
        ButtonInfo[] buttons = getButtonInfo();
        for (int i = 0; i < buttons.length; i++)
            res += buttonWord + offset + Util.quote(buttons[i].lineToRun) + "\n";
        return res;
    }


    public String saveSliders() {
        String res = "";

        SliderInfo[] sliders = getSliderInfo();
        for (int i = 0; i < sliders.length; i++)
            res += sliderWord + offset + Util.quote(sliders[i].variable) + "\n";
        return res;
    }



    //
    //Description: loads this function from its save format
    //

    public boolean load(String function) {
        String[] lines = Util.split(function, "\n");
        boolean res = true;

        // Lines are matched by prefix; the header and any line that starts with none of the four
        // words are skipped.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(nameWord))
                title.setText(Util.unquote(lines[i].substring(nameWord.length())).trim());
            else if (lines[i].startsWith(bodyWord)) {
                String savedBody = Util.unquote(lines[i].substring(bodyWord.length())).trim();
                // Reverses the escaping done by save; a body that itself contained a literal
                // backslash-n comes back as a real line break.
                body.setText(Util.replace(savedBody, "\\n", "\n"));
            }
            else if (lines[i].startsWith(buttonWord))
                res &= loadButton(lines[i]);
            else if (lines[i].startsWith(sliderWord))
                res &= loadSlider(lines[i]);
        }

        // Both loaders always return true, so this result is always true.
        return res;
    }


    public boolean loadButton(String button) {
        addButton(Util.unquote(button.substring(buttonWord.length()).trim()));
        return true;
    }


    public boolean loadSlider(String slider) {
        addSlider(Util.unquote(slider.substring(sliderWord.length()).trim()));
        return true;
    }


    public boolean isChanged() {
        // The comparison uses ==, and getName returns the customWord field itself when the title
        // is blank, so this is true only when both title and body are blank.
        boolean result = (getName() == customWord) && body.getText().trim().equals("");
        return !result;
    }


    /////////////////////////////////////////////  protected methods from implemented interfaces  //////////////////////////////
    ///////////////////////////////////////////////////////  ActionListener  ///////////////////////////////////////////////////

    //add slider, add button, and moving the focus from the title to the body
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Compares by reference against the same constants registered on the buttons and the title
        // field in the constructor.
        if (command == addSliderCommand) {
            String name = JOptionPane.showInputDialog(this,
                                                      "What would you like to name the\n" +
                                                      "new slider variable?",
                                                      "New Slider",
                                                      JOptionPane.PLAIN_MESSAGE);
            // showInputDialog returns null on cancel, which adds nothing; an empty answer still
            // adds a slider with an empty name.
            if (name == null) return;
            addSlider(name);
        } else if (command == addButtonCommand) {
            String lineToRun = JOptionPane.showInputDialog(this,
                                                           "What command would you like \n" +
                                                           "the new button to execute?",
                                                           "New Button",
                                                           JOptionPane.PLAIN_MESSAGE);
            if (lineToRun == null) return;
            addButton(lineToRun);
        } else if (command == toBodyCommand) {
            body.requestFocus();
        }
    }


}
