/*
 * Exposes a Class, a parent TypeDescriptor, and that type's reflective Member array.
 */
package app.reflect.descriptor;

import java.lang.reflect.Member;

/**
 * 类型描述符，用于描述一个类或接口
 */
public interface TypeDescriptor {

    Class<?> getType();

    TypeDescriptor getParent();

    Member[] getMembers();
}
