// Stand-in for the node's native runtime: a Java agent that serves each native method of a class X
// from the static methods of XHost in the same package, and hands each object of a @Managed class
// to the stand-in's object store when its constructor returns.
package com.lanbeto.platform.standin.agent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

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
            reader.accept(survey, ClassReader.SKIP_CODE);
            Set<String> hosted = survey.m_natives.isEmpty()
                ? Set.of() : hostMethods(loader, className + "Host");
            if (!survey.m_managed && hosted.isEmpty())
            {
                return null;
            }
            ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
            reader.accept(new Rewriter(writer, className, survey.m_managed, hosted),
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

    /** Finds out whether a class is @Managed and which natives it declares. */
    private static final class Survey extends ClassVisitor
    {
        boolean m_managed;
        final Set<String> m_natives = new HashSet<>();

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
            return null;
        }
    }

    /** Rewrites hosted natives into host calls and managed constructors into store calls. */
    private static final class Rewriter extends ClassVisitor
    {
        private final String m_className;
        private final boolean m_managed;
        private final Set<String> m_hosted;

        Rewriter(ClassVisitor next, String className, boolean managed, Set<String> hosted)
        {
            super(Opcodes.ASM9, next);
            m_className = className;
            m_managed = managed;
            m_hosted = hosted;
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
            return mv;
        }
    }
}
