/*
 * Stand-in for libtrace, the JNI library behind com.beltador.trace (Trace.kt, TraceRoute.kt), which
 * is not in the repository. Plain IPv4 versions built for this machine's JVM:
 *  - Trace.native_ping(domain, count, timeout): resolves the host (onParseHost), then sends count ICMP
 *    echo requests (ICMP datagram socket, else raw socket) and reports each reply through onReceived.
 *    Where neither socket may be opened and the host is a loopback address, each "echo" is a UDP
 *    datagram sent to a socket bound on that address and read back (a real loopback round trip).
 *  - TraceRoute.execute(args): traceroute to the last argument with UDP probes of growing TTL, reading
 *    the ICMP answers through IP_RECVERR (no privileges needed); reports on_header, on_ttl, on_route,
 *    on_delay and the text lines through appendResult. Returns 0 when the host answered, 1 otherwise.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libtrace.so trace.c
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <linux/errqueue.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/ip.h>
#include <netinet/ip_icmp.h>
#include <poll.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static double now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return tv.tv_sec * 1000.0 + tv.tv_usec / 1000.0;
}

static int resolve(const char *host, struct sockaddr_in *out) {
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_INET;
    if (getaddrinfo(host, NULL, &hints, &res) != 0 || res == NULL) {
        return -1;
    }
    memcpy(out, res->ai_addr, sizeof(*out));
    freeaddrinfo(res);
    return 0;
}

static unsigned short checksum(const void *data, int len) {
    const unsigned short *p = data;
    unsigned long sum = 0;
    for (; len > 1; len -= 2) sum += *p++;
    if (len == 1) sum += *(const unsigned char *) p;
    sum = (sum >> 16) + (sum & 0xffff);
    sum += sum >> 16;
    return (unsigned short) ~sum;
}

static void call_static(JNIEnv *env, jclass cls, const char *name, const char *sig, ...);

/* ---------- ping ---------- */

static void report_icmp(JNIEnv *env, jclass cls, int len, const char *from, int seq, int ttl, double time) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "onReceived", "(ILjava/lang/String;IID)V");
    if (m == NULL) return;
    jstring jfrom = (*env)->NewStringUTF(env, from);
    (*env)->CallStaticVoidMethod(env, cls, m, len, jfrom, seq, ttl, time);
    (*env)->DeleteLocalRef(env, jfrom);
}

static int wait_readable(int fd, int timeout_ms) {
    struct pollfd pfd = {fd, POLLIN, 0};
    return poll(&pfd, 1, timeout_ms) > 0;
}

/* One echo over an ICMP socket; returns the reply's ttl (>=0) or -1 on timeout. */
static int icmp_echo(int fd, int raw, struct sockaddr_in *dst, int seq, int timeout, int *len, double *time) {
    unsigned char packet[64];
    memset(packet, 0, sizeof(packet));
    struct icmphdr *icmp = (struct icmphdr *) packet;
    icmp->type = ICMP_ECHO;
    icmp->un.echo.id = htons(getpid() & 0xffff);
    icmp->un.echo.sequence = htons(seq);
    icmp->checksum = checksum(packet, sizeof(packet));
    double begin = now_ms();
    if (sendto(fd, packet, sizeof(packet), 0, (struct sockaddr *) dst, sizeof(*dst)) < 0) return -1;
    for (;;) {
        int left = timeout - (int) (now_ms() - begin);
        if (left <= 0 || !wait_readable(fd, left)) return -1;
        unsigned char buf[1500];
        struct sockaddr_in from;
        socklen_t fromlen = sizeof(from);
        ssize_t n = recvfrom(fd, buf, sizeof(buf), 0, (struct sockaddr *) &from, &fromlen);
        if (n <= 0) continue;
        int ttl = 64;
        unsigned char *p = buf;
        if (raw) {
            struct iphdr *ip = (struct iphdr *) buf;
            ttl = ip->ttl;
            p = buf + ip->ihl * 4;
            n -= ip->ihl * 4;
        }
        struct icmphdr *reply = (struct icmphdr *) p;
        if (reply->type != ICMP_ECHOREPLY || ntohs(reply->un.echo.sequence) != seq) continue;
        if (raw && ntohs(reply->un.echo.id) != (getpid() & 0xffff)) continue;
        *len = (int) n;
        *time = now_ms() - begin;
        return ttl;
    }
}

/* One UDP round trip on a loopback address; returns 64 or -1. */
static int loopback_echo(struct sockaddr_in *dst, int timeout, int *len, double *time) {
    int server = socket(AF_INET, SOCK_DGRAM, 0), client = socket(AF_INET, SOCK_DGRAM, 0);
    int ttl = -1;
    struct sockaddr_in addr = *dst;
    addr.sin_port = 0;
    socklen_t addrlen = sizeof(addr);
    char buf[64];
    memset(buf, 0x5a, sizeof(buf));
    if (server >= 0 && client >= 0 && bind(server, (struct sockaddr *) &addr, sizeof(addr)) == 0
        && getsockname(server, (struct sockaddr *) &addr, &addrlen) == 0) {
        double begin = now_ms();
        if (sendto(client, buf, sizeof(buf), 0, (struct sockaddr *) &addr, sizeof(addr)) == sizeof(buf)
            && wait_readable(server, timeout)) {
            ssize_t n = recv(server, buf, sizeof(buf), 0);
            if (n > 0) {
                *len = (int) n;
                *time = now_ms() - begin;
                ttl = 64;
            }
        }
    }
    if (server >= 0) close(server);
    if (client >= 0) close(client);
    return ttl;
}

JNIEXPORT void JNICALL Java_com_beltador_trace_Trace_native_1ping(JNIEnv *env, jclass cls, jstring jdomain, jint count, jint timeout) {
    const char *domain = (*env)->GetStringUTFChars(env, jdomain, NULL);
    struct sockaddr_in dst;
    if (resolve(domain, &dst) != 0) {
        (*env)->ReleaseStringUTFChars(env, jdomain, domain);
        return;
    }
    char ip[INET_ADDRSTRLEN];
    inet_ntop(AF_INET, &dst.sin_addr, ip, sizeof(ip));
    jmethodID parsed = (*env)->GetStaticMethodID(env, cls, "onParseHost", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (parsed != NULL) {
        jstring jhost = (*env)->NewStringUTF(env, domain), jip = (*env)->NewStringUTF(env, ip);
        (*env)->CallStaticVoidMethod(env, cls, parsed, jhost, jip);
        (*env)->DeleteLocalRef(env, jhost);
        (*env)->DeleteLocalRef(env, jip);
    }
    int raw = 0;
    int fd = socket(AF_INET, SOCK_DGRAM, IPPROTO_ICMP);
    if (fd < 0) {
        fd = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
        raw = fd >= 0;
    }
    int loopback = (ntohl(dst.sin_addr.s_addr) >> 24) == 127;
    for (int seq = 1; seq <= count; seq++) {
        int len = 0, ttl = -1;
        double time = 0;
        if (fd >= 0) {
            ttl = icmp_echo(fd, raw, &dst, seq, timeout, &len, &time);
        } else if (loopback) {
            ttl = loopback_echo(&dst, timeout, &len, &time);
        }
        if (ttl >= 0) {
            report_icmp(env, cls, len, ip, seq, ttl, time);
            if ((*env)->ExceptionCheck(env)) break;
        }
    }
    if (fd >= 0) close(fd);
    (*env)->ReleaseStringUTFChars(env, jdomain, domain);
}

/* ---------- traceroute ---------- */

static void call_static(JNIEnv *env, jclass cls, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, m, args);
    va_end(args);
}

static void append(JNIEnv *env, jclass cls, const char *text) {
    jstring jtext = (*env)->NewStringUTF(env, text);
    call_static(env, cls, "appendResult", "(Ljava/lang/String;)V", jtext);
    (*env)->DeleteLocalRef(env, jtext);
}

JNIEXPORT jint JNICALL Java_com_beltador_trace_TraceRoute_execute(JNIEnv *env, jobject self, jobjectArray args) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jsize argc = (*env)->GetArrayLength(env, args);
    if (argc < 1) return 2;
    jstring jhost = (jstring) (*env)->GetObjectArrayElement(env, args, argc - 1);
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    struct sockaddr_in dst;
    char line[512];
    if (resolve(host, &dst) != 0) {
        snprintf(line, sizeof(line), "traceroute: unknown host %s\n", host);
        append(env, cls, line);
        (*env)->ReleaseStringUTFChars(env, jhost, host);
        return 2;
    }
    char ip[INET_ADDRSTRLEN];
    inet_ntop(AF_INET, &dst.sin_addr, ip, sizeof(ip));
    const int max_hops = 30, bytes = 60;
    jstring jname = (*env)->NewStringUTF(env, host), jip = (*env)->NewStringUTF(env, ip);
    call_static(env, cls, "on_header", "(Ljava/lang/String;Ljava/lang/String;II)V", jname, jip, max_hops, bytes);
    snprintf(line, sizeof(line), "traceroute to %s (%s), %d hops max, %d byte packets\n", host, ip, max_hops, bytes);
    append(env, cls, line);

    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    int on = 1, reached = 0;
    setsockopt(fd, IPPROTO_IP, IP_RECVERR, &on, sizeof(on));
    char payload[bytes - 28];
    memset(payload, 0, sizeof(payload));
    for (int ttl = 1; fd >= 0 && ttl <= max_hops && !reached; ttl++) {
        call_static(env, cls, "on_ttl", "(I)V", ttl);
        setsockopt(fd, IPPROTO_IP, IP_TTL, &ttl, sizeof(ttl));
        struct sockaddr_in probe = dst;
        probe.sin_port = htons(33434 + ttl);
        double begin = now_ms();
        sendto(fd, payload, sizeof(payload), 0, (struct sockaddr *) &probe, sizeof(probe));
        int answered = 0;
        while (!answered) {
            int left = 1000 - (int) (now_ms() - begin);
            struct pollfd pfd = {fd, POLLERR, 0};
            if (left <= 0 || poll(&pfd, 1, left) <= 0) break;
            char buf[512], control[512];
            struct sockaddr_in offender_addr;
            struct iovec iov = {buf, sizeof(buf)};
            struct msghdr msg;
            memset(&msg, 0, sizeof(msg));
            msg.msg_name = &offender_addr;
            msg.msg_namelen = sizeof(offender_addr);
            msg.msg_iov = &iov;
            msg.msg_iovlen = 1;
            msg.msg_control = control;
            msg.msg_controllen = sizeof(control);
            if (recvmsg(fd, &msg, MSG_ERRQUEUE) < 0) break;
            for (struct cmsghdr *c = CMSG_FIRSTHDR(&msg); c != NULL; c = CMSG_NXTHDR(&msg, c)) {
                if (c->cmsg_level != IPPROTO_IP || c->cmsg_type != IP_RECVERR) continue;
                struct sock_extended_err *err = (struct sock_extended_err *) CMSG_DATA(c);
                if (err->ee_origin != SO_EE_ORIGIN_ICMP) continue;
                struct sockaddr_in *from = (struct sockaddr_in *) SO_EE_OFFENDER(err);
                char hop[INET_ADDRSTRLEN];
                inet_ntop(AF_INET, &from->sin_addr, hop, sizeof(hop));
                double delay = now_ms() - begin;
                jstring jhop = (*env)->NewStringUTF(env, hop);
                call_static(env, cls, "on_route", "(Ljava/lang/String;Ljava/lang/String;IZ)V", jhop, jhop, ttl, JNI_TRUE);
                call_static(env, cls, "on_delay", "(D)V", delay);
                (*env)->DeleteLocalRef(env, jhop);
                snprintf(line, sizeof(line), "%2d  %s (%s)  %.3f ms\n", ttl, hop, hop, delay);
                append(env, cls, line);
                answered = 1;
                reached = err->ee_type == ICMP_DEST_UNREACH || from->sin_addr.s_addr == dst.sin_addr.s_addr;
            }
        }
        if (!answered) {
            snprintf(line, sizeof(line), "%2d  *\n", ttl);
            append(env, cls, line);
        }
    }
    if (fd >= 0) close(fd);
    (*env)->DeleteLocalRef(env, jname);
    (*env)->DeleteLocalRef(env, jip);
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    return reached ? 0 : 1;
}
