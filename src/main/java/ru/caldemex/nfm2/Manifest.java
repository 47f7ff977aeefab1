/*
 * Exposes one constant custom permission name, prefixed with the application ID.
 */
package ru.caldemex.nfm2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.example.nfm.permission.C2D_MESSAGE";
    }
}
