// Stand-in for greenDAO 1.x's a.a.a.a.d (de.greenrobot.dao.identityscope.IdentityScopeType).
package a.a.a.a;

public enum d {
    Session
}
