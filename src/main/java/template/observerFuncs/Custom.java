package template.observerFuncs;

import java.util.Collection;

//
//        Overview:  the custom Observer functions,
//                       u-<command>.
//
//        Reference handling:  n/a
//
public class Custom extends template.turtleFuncs.Custom {
    /**
     * Same editor as the turtle version; only the observer flag differs, which later makes added
     * buttons non-forever.
     */
    public Custom(Collection breeds) {
        super(breeds);
        setObsFunc(true);
    }
}
