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
     * Two BreedNames compare by name; against any other object this returns -1, so a BreedName
     * orders before a non-BreedName.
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
