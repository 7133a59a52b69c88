package template.observerFuncs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import template.BaseFunc;
import template.ButtonInfo;
import template.arguments.ColorArg;
import template.arguments.SliderArg;

//        Overview:  Code for the Setup class
//
//        Reference handling:  n/a
//
//  One reference on breeds

public class Setup extends BaseFunc implements ActionListener {
    ///////////////////////////////////////////////////   constants   ///////////////////////////////////////////////////////////////
    //

    //strings
    final String ca = "  ca\n";
    final String bodyCentered =
            "  ask-patches\n" +
            "    [set grass-color :grass-color\n" +
            "    if (random 100) < :percent-grass [ setpc grass-color ]]\n" +
            "end";
    final String bodyRandom =
            "  ask-turtles\n" +
            "    [setxy (random screen-width) (random screen-height)]\n" +
            "  ask-patches\n" +
            "    [set grass-color :grass-color\n" +
            "    if (random 100) < :percent-grass [ setpc grass-color ]]\n" +
            "end";

    final String name = "Setup";


    /////////////////////////////////////////////////   swing components   ////////////////////////////////////////////////////
    //


    //Presentational Swing components
    ButtonGroup bg = new ButtonGroup();
    JRadioButton centered = new JRadioButton("centered at the origin");
    JRadioButton randomized = new JRadioButton("distributed randomly");
    JPanel top = new JPanel(),
           nested = new JPanel(),
           panel = new JPanel();
    JLabel turtlesStart = new JLabel("Turtles start  ");

    final String breedCodeInit = "  create-turtles-and-do :turtles [setup]\n";
    String breedCode = breedCodeInit;
    final String initialNumberOf = "Initial number of ";
    final String grass = "grass";
    final String grassColor = grass + "-color";
    BreedName breedlessTurtles = new BreedName("breedless turtles");

    //a slider for each breed in this model
    Map breedSliders = new TreeMap(); //BreedName, SliderArg
    Dimension preferredSize;

    SliderArg grassSlider = new SliderArg("Initial amount of grass (% of canvas)",100,25);



    //commands
    final String centeredCommand = "centered",
                 randomizedCommand = "randomized";



    /////////////////////////////////////////////////////   constructor   /////////////////////////////////////////////////////////
    //

    //
    //Description:  ...lots of initialization and layout

    public Setup(Collection breeds) {
        this.breeds = breeds;
        //initialize some parent variables
        funcName.setText("Setup");
        obsFuncP = true;
        predefinedP = true;

        //initialize this class

        //create buttongroup
        bg.add(centered);
        bg.add(randomized);
        centered.setActionCommand(centeredCommand);
        centered.addActionListener(this);
        randomized.setActionCommand(randomizedCommand);
        randomized.addActionListener(this);
        randomized.setSelected(true);
        nested.setLayout(new BoxLayout(nested, BoxLayout.X_AXIS));
        nested.add(randomized);
        nested.add(centered);

        //create the top part of the panel
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        top.add(funcName);
        top.add(Box.createVerticalStrut(10));
        top.add(turtlesStart);
        turtlesStart.setAlignmentX(turtlesStart.CENTER_ALIGNMENT);
        top.add(nested);

        //create color arg
        colorArgs = new ColorArg[1];
        colorArgs[0] = new ColorArg("Color of grass", "green");

        //layout more
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        //initialize breeds
        breedSliders.put(breedlessTurtles,
                         new SliderArg(initialNumberOf + breedlessTurtles.getName(), 500, 100));
        updateBreeds();
    }



    ////////////////////////////////////////////////////   public methods   ///////////////////////////////////////////////////////
    //


    //
    //Description:  creates the body of this function from the fields given

    public String getBody() {
        //grass code
        String body = replace(replace(replace(ca + breedCode +
                                              ((randomized.isSelected())?bodyRandom:
                                                                             bodyCentered),
                                              ":turtles",
                                              breedSliders.get(breedlessTurtles).toString()),
                                      ":percent-grass",
                                      grassSlider.toString()),
                              ":" + grassColor,
                              colorArgs[0].toString());


        // Breeds hold plain Strings, so the array cast works only while every element is a String;
        // a BreedName in the collection would fail here.
        String[] breedNames = (String[])breeds.toArray(new String[0]);
        if (breedNames.length < 1)
            return body;
        else {
            //assumes each breed has a slider arg associated with
            //it, which it had better
            for (int i = 0; i < breedNames.length; i++)
                body = replace(body,
                               ":" + breedNames[i],
                               breedSliders.get(new BreedName(breedNames[i])).toString());

            return body;
        }
    }


    //
    //Description:  update the tracking of breeds to match that of our caller

    public void updateBreeds() {
        // This is a live view of the map's keys, so removals below shrink it; the copy into list
        // keeps the removal loop from skipping entries.
        Collection breedsInSliderMap = breedSliders.keySet();

        ArrayList wantedBreeds = new ArrayList();
        Iterator iter = breeds.iterator();
        while (iter.hasNext()) {
            wantedBreeds.add(new BreedName(((String)(iter.next()))));
        }
        // The breedless entry is always added to the target set, so it is never removed and
        // getBody can always look it up for ":turtles".
        wantedBreeds.add(breedlessTurtles);

        // When the sets match, sliders and breedCode are kept as they are, preserving any values
        // the user has set.
        if (breedsInSliderMap.containsAll(wantedBreeds) && wantedBreeds.containsAll(breedsInSliderMap))
            //we already know about all of these breeds, just stick stuff back in and return
            addComponents();
        else {
            if (!breedsInSliderMap.containsAll(wantedBreeds)) {
            //we don't but we might know about some, check
                for (int i = 0; i < wantedBreeds.size(); i++) {
                    // Only missing breeds get a fresh slider (max 500, start 100); existing ones
                    // keep their settings.
                    if (breedSliders.get(wantedBreeds.get(i)) == null)
                        breedSliders.put(wantedBreeds.get(i),new SliderArg(initialNumberOf + ((BreedName)wantedBreeds.get(i)).getName(),500,100));
                }
            }
            if (!wantedBreeds.containsAll(breedsInSliderMap)) {
            //we've gotta get rid of some breeds
                ArrayList list = new ArrayList(breedsInSliderMap);
                for (int i = 0; i < list.size(); i++) {
                    BreedName key = (BreedName)list.get(i);
                    if (!wantedBreeds.contains(key)) {
                        breedSliders.remove(key);
                    }
                }
            }

            //reconstruct the breedCode
            iter = breeds.iterator();
            // breedCode is rebuilt from scratch each time so removed breeds drop out; for breed
            // "frogs" it appends "create-frogs-and-do :frogs [setup-frogs]", whose ":frogs"
            // getBody later fills in.
            breedCode = breedCodeInit;
            while (iter.hasNext()) {
                String breed = (String)iter.next();
                breedCode += replace(replace("  create-:breed-and-do :number [setup-:breed]\n", ":breed", breed),
                                     ":number",
                                     ":" + breed);
            }
            addComponents();
        }
    }


    //
    //Description:   helper function that remove all components from
    //               top-level Swing container and nicely re-add them

    private void addComponents() {
        // Everything is removed first because this runs on every update; otherwise components
        // would be added twice.
        removeAll();

        //organize some components
        add(top);
        Iterator iter = breedSliders.values().iterator();
        // sliderArgs is sized to the current map and filled in the TreeMap's key order, so sliders
        // appear sorted by breed name.
        sliderArgs = new SliderArg[breedSliders.values().size()];
        int count = 0;

        //add components back
        add(Box.createVerticalStrut(10));
        add(colorArgs[0]);
        add(Box.createVerticalStrut(10));
        add(grassSlider);
        while (iter.hasNext()) {
            sliderArgs[count] = (SliderArg)iter.next();
            add(Box.createVerticalStrut(10));
            add(sliderArgs[count++]);
        }
    }


    //
    //Description:  configuration information for getButtonInfo
    //              in parent

    public ButtonInfo[] getButtonInfo() {
        ButtonInfo[] list = {new ButtonInfo(false,
                                            "setup",
                                            false)};
        return list;
    }


    //
    //Description:  configuration information for getVariables
    //              in parent

    public String[] getVariables(int type) {
        // Returns the global variables (just grass-color) for the global type; any other type
        // yields null.
        if (type == GLOBAL_VARS)
            return new String[] {grassColor};
        else
            return null;
    }


    //
    //Description:  returns a description of what this function does

    public String describe() {
        return ("This function sets up the turtles' variables, calls each breed's Setup\n" +
                "procedure, and sets the turtles' position to either be randomly\n" +
                "distributed around the patch canvas, or grouped at the origin.");
    }


    ///////////////////////////////////////   public interface implementations   /////////////////////////////////////////////
    //

    //
    //Description:  called whenever a button is pressed in this class.

    public void actionPerformed (ActionEvent e) {
        // The radio buttons need no handling here; getBody reads the selection directly.
    }
}
