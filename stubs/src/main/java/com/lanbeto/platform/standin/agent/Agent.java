// Stand-in for the node's native runtime: a Java agent that serves each native method of a class X
// from the static methods of XHost in the same package, and hands each object of a @Managed class
// to the stand-in's object store when its constructor returns. A write to a field of a managed
// object, outside a constructor, marks the object modified in the thread's transaction.
package com.lanbeto.platform.standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.commons.Method;

public final class Agent implements ClassFileTransformer
{
    private static final String ManagedDescriptor = "Lcom/lanbeto/platform/annotation/Managed;";
    private static final String StoreClass = "com/lanbeto/platform/standin/ObjectStore";
    /** Whether a class, by its internal name, is or extends a @Managed class. */
    private static final Map<String, Boolean> s_managed = new ConcurrentHashMap<>();

    public static void premain(String arguments, Instrumentation instrumentation)
    {
        instrumentation.addTransformer(new Agent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                            ProtectionDomain domain, byte[] bytes)
    {
        if (loader == null || className == null || className.startsWith("java/")
            || className.startsWith("jdk/") || className.startsWith("sun/")
            || className.startsWith("org/objectweb/asm/"))
        {
            return null;
        }
        try
        {
            ClassReader reader = new ClassReader(bytes);
            Survey survey = new Survey();
            reader.accept(survey, 0);
            Set<String> hosted = survey.m_natives.isEmpty()
                ? Set.of() : hostMethods(loader, className + "Host");
            Set<String> written = new HashSet<>();
            for (String owner : survey.m_written)
            {
                if (isManaged(loader, owner))
                {
                    written.add(owner);
                }
            }
            if (!survey.m_managed && hosted.isEmpty() && written.isEmpty())
            {
                return null;
            }
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new Rewriter(writer, className, survey.m_managed, hosted, written),
                          ClassReader.EXPAND_FRAMES);
            return writer.toByteArray();
        }
        catch (RuntimeException | IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /** The name and descriptor of every static method of a host class, none if there is none. */
    private static Set<String> hostMethods(ClassLoader loader, String hostName) throws IOException
    {
        Set<String> methods = new HashSet<>();
        try (InputStream in = loader.getResourceAsStream(hostName + ".class"))
        {
            if (in == null)
            {
                return methods;
            }
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9)
            {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor,
                                                 String signature, String[] exceptions)
                {
                    if ((access & Opcodes.ACC_STATIC) != 0)
                    {
                        methods.add(name + descriptor);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return methods;
    }

    /** True when a class, read from its loader, is or extends a @Managed class. */
    private static boolean isManaged(ClassLoader loader, String className) throws IOException
    {
        Boolean managed = s_managed.get(className);
        if (managed != null)
        {
            return managed;
        }
        managed = false;
        try (InputStream in = loader.getResourceAsStream(className + ".class"))
        {
            if (in != null)
            {
                ClassReader reader = new ClassReader(in);
                Survey survey = new Survey();
                reader.accept(survey, ClassReader.SKIP_CODE);
                managed = survey.m_managed || reader.getSuperName() != null
                    && isManaged(loader, reader.getSuperName());
            }
        }
        s_managed.put(className, managed);
        return managed;
    }

    /** Finds out whether a class is @Managed, which natives it declares and the owners of the
     *  fields that its methods other than constructors write. */
    private static final class Survey extends ClassVisitor
    {
        boolean m_managed;
        final Set<String> m_natives = new HashSet<>();
        final Set<String> m_written = new HashSet<>();

        Survey()
        {
            super(Opcodes.ASM9);
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible)
        {
            m_managed |= ManagedDescriptor.equals(descriptor);
            return null;
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor,
                                         String signature, String[] exceptions)
        {
            if ((access & Opcodes.ACC_NATIVE) != 0)
            {
                m_natives.add(name + descriptor);
            }
            return "<init>".equals(name) ? null : new MethodVisitor(Opcodes.ASM9)
            {
                @Override
                public void visitFieldInsn(int opcode, String owner, String field, String type)
                {
                    if (opcode == Opcodes.PUTFIELD)
                    {
                        m_written.add(owner);
                    }
                }
            };
        }
    }

    /** Rewrites hosted natives into host calls, managed constructors into store calls and writes
     *  to managed objects' fields into writes that mark the object modified first. */
    private static final class Rewriter extends ClassVisitor
    {
        private final String m_className;
        private final boolean m_managed;
        private final Set<String> m_hosted;
        private final Set<String> m_written;

        Rewriter(ClassVisitor next, String className, boolean managed, Set<String> hosted,
                 Set<String> written)
        {
            super(Opcodes.ASM9, next);
            m_className = className;
            m_managed = managed;
            m_hosted = hosted;
            m_written = written;
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor,
                                         String signature, String[] exceptions)
        {
            boolean isStatic = (access & Opcodes.ACC_STATIC) != 0;
            String hostDescriptor = isStatic ? descriptor
                : "(L" + m_className + ";" + descriptor.substring(1);
            if ((access & Opcodes.ACC_NATIVE) != 0 && m_hosted.contains(name + hostDescriptor))
            {
                MethodVisitor mv = super.visitMethod(access & ~Opcodes.ACC_NATIVE, name,
                                                     descriptor, signature, exceptions);
                GeneratorAdapter code = new GeneratorAdapter(mv, access & ~Opcodes.ACC_NATIVE,
                                                             name, descriptor);
                code.visitCode();
                if (!isStatic)
                {
                    code.loadThis();
                }
                code.loadArgs();
                code.invokeStatic(Type.getObjectType(m_className + "Host"),
                                  new Method(name, hostDescriptor));
                code.returnValue();
                code.endMethod();
                return null;
            }
            MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
            if (m_managed && "<init>".equals(name))
            {
                return new AdviceAdapter(Opcodes.ASM9, mv, access, name, descriptor)
                {
                    @Override
                    protected void onMethodExit(int opcode)
                    {
                        if (opcode != Opcodes.ATHROW)
                        {
                            loadThis();
                            visitMethodInsn(Opcodes.INVOKESTATIC, StoreClass, "manage",
                                            "(Ljava/lang/Object;)V", false);
                        }
                    }
                };
            }
            return "<init>".equals(name) || m_written.isEmpty() ? mv
                : new MethodVisitor(Opcodes.ASM9, mv)
            {
                @Override
                public void visitFieldInsn(int opcode, String owner, String field, String type)
                {
                    if (opcode == Opcodes.PUTFIELD && m_written.contains(owner))
                    {
                        // object, value: bring a copy of the object to the top for the store
                        if (Type.getType(type).getSize() == 2)
                        {
                            super.visitInsn(Opcodes.DUP2_X1);
                            super.visitInsn(Opcodes.POP2);
                            super.visitInsn(Opcodes.DUP_X2);
                        }
                        else
                        {
                            super.visitInsn(Opcodes.DUP2);
                            super.visitInsn(Opcodes.POP);
                        }
                        super.visitMethodInsn(Opcodes.INVOKESTATIC, StoreClass, "modified",
                                              "(Ljava/lang/Object;)V", false);
                    }
                    super.visitFieldInsn(opcode, owner, field, type);
                }
            };
        }
    }
}
