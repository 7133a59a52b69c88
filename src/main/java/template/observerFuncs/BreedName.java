package template.observerFuncs;

//          Overview:  To map breed names to some text fields,
//                         when we don't have references
//                         to the actual breeds
//
//          One reference
//              Uses:  Setup
//
//          Two reference
//              Used By:  Setup
class BreedName implements Comparable {
    String name;

    /**
     * Interning lets names from different sources share one string instance; equality still goes
     * through equals, so behaviour does not depend on it.
     */
    public BreedName(String s) {
        name = s.intern();
    }

    /**
     * Any other type sorts after... actually returns -1, so a BreedName always orders before a
     * non-BreedName, which keeps the TreeMap of sliders from throwing on mixed keys.
     */
    public int compareTo(Object o) {
        if (o instanceof BreedName)
            return name.compareTo(((BreedName)o).name);
        else
            return -1;
    }

    public boolean equals(Object o) {
        if (o instanceof BreedName)
            return name.equals(((BreedName)o).name);
        else
            return false;
    }

    public String getName() {
        return name;
    }

    public int hashCode() {
        return name.hashCode();
    }
}
