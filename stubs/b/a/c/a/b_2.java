/* Stand-in for the unserved Baidu OCR SDK: OnResultListener<T>. */
package b.a.c.a;

public interface b_2<T> {
    void a(T result);

    void a(b.a.c.a.c.a_2 error);
}
