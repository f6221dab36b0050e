/*
 * Lists the node kinds by name. fromString finds a kind by name without regard to case and returns
 * null when nothing matches. Each heading constant from H1 to H6 holds its level minus one as its
 * value, and every other constant holds null.
 */
package com.quabezo.models.comment;

import app.support.StringUtil2;

public enum DalreMexType {
    LIST,
    RAW,
    LINEBREAK,
    STR,
    LINK,
    EMBED,
    MEDIA,
    GALERIE,
    NOWIKI,
    SMILEY,
    EMPH,
    STRONG,
    EMPHSTRONG,
    STRIKE,
    UNDERLINE,
    SPOIL,
    SPOILBLOCK,
    LEXIQUE,
    PLAIN,
    PARA,
    LISTITEM,
    BULLETLIST,
    ORDEREDLIST,
    H1(0),
    H2(1),
    H3(2),
    H4(3),
    H5(4),
    H6(5),
    BLOCKQUOTE,
    CODEBLOCK,
    HTMLBLOCK,
    HRULE,
    ENDNOTE,
    FUNCTION,
    TEMPLATE,
    TEMPLATE_VALUE,
    ATTRKEY,
    ATTRVALUE,
    COMMENT,
    TABLE,
    TR,
    TD,
    TH,
    THEAD,
    TBODY,
    TFOOT,
    RAWOUTPUT,
    CODE,
    MEDIABLOCK,
    RAWSTR;

    /**
     * Scans values() in declaration order, so "h2" returns H2 and "unknown" returns null.
     */
    public static DalreMexType fromString(String name) {
        for (DalreMexType type : values()) {
            if (StringUtil2.equalsIgnoreCase(type.name(), name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Stays null for constants built with the no-argument constructor.
     */
    private Object mValue;

    DalreMexType() {
    }

    DalreMexType(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }
}
