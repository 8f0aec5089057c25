// Stand-in for an ML Kit common internal type (obfuscated name c.b.d.a.c.i), which no served package
// provides: com.google.mlkit.common.internal.a.a takes one and calls nothing on it.
package c.b.d.a.c;

public class i {
}
