package yoyo;

/**
   Marker interface for symbol objects.
**/
public interface Sym {
}
