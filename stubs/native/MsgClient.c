/*
 * Stand-in for the native message-channel client libMsgClient (com.galsario.messenger.MessageClient).
 * A TCP client, over TLS when start() asks for it (one I/O thread a connection), that carries typed messages in the framing the
 * receiver stand-in speaks: a 4-byte big-endian type (chl), a 4-byte big-endian length, the payload.
 * What the peer sends comes back through MessageClient.onSessionStart/onSessionData/onSessionStop;
 * the peer's TLS certificates go to onVerifyCerts (PEM), which may refuse them.
 * LIBS: -lssl -lcrypto -lpthread
 */
#include <jni.h>

#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include <openssl/err.h>
#include <openssl/pem.h>
#include <openssl/ssl.h>
#include <openssl/x509.h>

#define CONNECT_TIMEOUT_MS 5000
#define MAX_PAYLOAD (16 * 1024 * 1024)

typedef struct Msg {
    struct Msg *next;
    size_t len;
    char data[];
} Msg;

typedef struct {
    JavaVM *vm;
    jobject self;
    jmethodID onData, onStart, onStop, onVerify;
    pthread_mutex_t lock;       /* guards the send queue */
    Msg *head, *tail;
    int wake[2];                /* a byte on wake[1] wakes the I/O thread: to send, or to stop */
    volatile int stopping;
    int fd;
    SSL_CTX *ctx;
    SSL *ssl;
    pthread_t io;
    int running;
    jlong session;
    struct sockaddr_storage peer;
    int dscp, legacy, verify;
    char *cert, *key, *phrase, *ca;
} Client;

static char *dup_bytes(JNIEnv *env, jbyteArray array) {
    if (array == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, array);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

static void set_string(char **field, char *value) {
    free(*field);
    *field = value;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* > 0: bytes read; 0: closed or failed; -1: nothing more for now. */
static int read_some(Client *c, char *buf, int len) {
    if (c->ssl) {
        int n = SSL_read(c->ssl, buf, len);
        if (n > 0) return n;
        int err = SSL_get_error(c->ssl, n);
        return (err == SSL_ERROR_WANT_READ || err == SSL_ERROR_WANT_WRITE) ? -1 : 0;
    }
    int n = (int) recv(c->fd, buf, len, 0);
    if (n > 0) return n;
    return (n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR)) ? -1 : 0;
}

static int write_all(Client *c, const char *p, size_t len) {
    while (len > 0) {
        int n, again;
        if (c->ssl) {
            n = SSL_write(c->ssl, p, (int) len);
            int err = n > 0 ? 0 : SSL_get_error(c->ssl, n);
            again = err == SSL_ERROR_WANT_READ || err == SSL_ERROR_WANT_WRITE;
        } else {
            n = (int) send(c->fd, p, len, MSG_NOSIGNAL);
            again = n < 0 && (errno == EAGAIN || errno == EWOULDBLOCK || errno == EINTR);
        }
        if (n > 0) {
            p += n;
            len -= n;
        } else if (again) {
            struct pollfd pfd = {c->fd, POLLIN | POLLOUT, 0};
            poll(&pfd, 1, 1000);
        } else {
            return -1;
        }
    }
    return 0;
}

static void close_connection(Client *c) {
    if (c->ssl) {
        SSL_free(c->ssl);
        c->ssl = NULL;
    }
    if (c->ctx) {
        SSL_CTX_free(c->ctx);
        c->ctx = NULL;
    }
    if (c->fd >= 0) {
        close(c->fd);
        c->fd = -1;
    }
    pthread_mutex_lock(&c->lock);
    while (c->head) {
        Msg *m = c->head;
        c->head = m->next;
        free(m);
    }
    c->tail = NULL;
    pthread_mutex_unlock(&c->lock);
}

/* Sends what is queued; -1 when the connection failed. */
static int flush_queue(Client *c) {
    for (;;) {
        pthread_mutex_lock(&c->lock);
        Msg *m = c->head;
        if (m) {
            c->head = m->next;
            if (!c->head) c->tail = NULL;
        }
        pthread_mutex_unlock(&c->lock);
        if (!m) return 0;
        int rc = write_all(c, m->data, m->len);
        free(m);
        if (rc < 0) return -1;
    }
}

/* Hands each whole frame in rx to MessageClient.onSessionData; -1 on a frame too long. */
static int deliver(JNIEnv *env, Client *c, char *rx, size_t *rxlen) {
    size_t off = 0;
    while (*rxlen - off >= 8) {
        uint32_t chl, len;
        memcpy(&chl, rx + off, 4);
        memcpy(&len, rx + off + 4, 4);
        chl = ntohl(chl);
        len = ntohl(len);
        if (len > MAX_PAYLOAD) return -1;
        if (*rxlen - off - 8 < len) break;
        jobject buffer = (*env)->NewDirectByteBuffer(env, rx + off + 8, len);
        (*env)->CallVoidMethod(env, c->self, c->onData, c->session, (jint) chl, buffer);
        check(env);
        (*env)->DeleteLocalRef(env, buffer);
        off += 8 + len;
    }
    memmove(rx, rx + off, *rxlen - off);
    *rxlen -= off;
    return 0;
}

/* The connection's one I/O thread: reads and delivers frames, writes the send queue. */
static void *io_loop(void *arg) {
    Client *c = arg;
    JNIEnv *env;
    (*c->vm)->AttachCurrentThread(c->vm, (void **) &env, NULL);
    (*env)->CallVoidMethod(env, c->self, c->onStart, c->session);
    check(env);
    fcntl(c->fd, F_SETFL, fcntl(c->fd, F_GETFL) | O_NONBLOCK);
    size_t rxlen = 0, rxcap = 65536;
    char *rx = malloc(rxcap);
    for (int open = 1; open;) {
        struct pollfd p[2] = {{c->fd, POLLIN, 0}, {c->wake[0], POLLIN, 0}};
        if (!(c->ssl && SSL_pending(c->ssl))) poll(p, 2, -1);
        else p[0].revents = POLLIN;
        if (p[1].revents) {
            char drain[64];
            while (read(c->wake[0], drain, sizeof drain) == sizeof drain) {}
            if (c->stopping || flush_queue(c) < 0) break;
        }
        while (p[0].revents) {
            if (rxcap - rxlen < 65536) rx = realloc(rx, rxcap *= 2);
            int n = read_some(c, rx + rxlen, 65536);
            if (n < 0) break;
            if (n == 0 || (rxlen += n, deliver(env, c, rx, &rxlen) < 0)) {
                open = 0;
                break;
            }
        }
    }
    free(rx);
    (*env)->CallVoidMethod(env, c->self, c->onStop, c->session);
    check(env);
    (*c->vm)->DetachCurrentThread(c->vm);
    return NULL;
}

static int connect_tcp(Client *c, const char *host, int port) {
    char service[16];
    struct addrinfo hints = {0}, *list, *ai;
    snprintf(service, sizeof service, "%d", port);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &list) != 0) return -1;
    int fd = -1;
    for (ai = list; ai != NULL && fd < 0; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (c->dscp) {
            int tos = c->dscp << 2;
            setsockopt(fd, IPPROTO_IP, IP_TOS, &tos, sizeof tos);
        }
        int flags = fcntl(fd, F_GETFL);
        fcntl(fd, F_SETFL, flags | O_NONBLOCK);
        int rc = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (rc < 0 && errno == EINPROGRESS) {
            struct pollfd pfd = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t elen = sizeof err;
            if (poll(&pfd, 1, CONNECT_TIMEOUT_MS) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && err == 0)
                rc = 0;
        }
        fcntl(fd, F_SETFL, flags);
        if (rc == 0) {
            memcpy(&c->peer, ai->ai_addr, ai->ai_addrlen);
        } else {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(list);
    if (fd >= 0) {
        int one = 1;
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    }
    return fd;
}

/* Hands the peer's chain to MessageClient.onVerifyCerts as PEM; returns its answer. */
static int verify_peer(JNIEnv *env, Client *c) {
    STACK_OF(X509) *chain = SSL_get_peer_cert_chain(c->ssl);
    if (chain == NULL || sk_X509_num(chain) == 0) return 1;
    BIO *bio = BIO_new(BIO_s_mem());
    for (int i = 0; i < sk_X509_num(chain); i++) PEM_write_bio_X509(bio, sk_X509_value(chain, i));
    char *pem;
    long len = BIO_get_mem_data(bio, &pem);
    jobject buffer = (*env)->NewDirectByteBuffer(env, pem, len);
    jboolean ok = (*env)->CallBooleanMethod(env, c->self, c->onVerify, buffer);
    check(env);
    (*env)->DeleteLocalRef(env, buffer);
    BIO_free(bio);
    return ok == JNI_TRUE;
}

static int start_tls(JNIEnv *env, Client *c, const char *host) {
    c->ctx = SSL_CTX_new(TLS_client_method());
    if (c->ctx == NULL) return -1;
    if (c->cert) {
        BIO *bio = BIO_new_mem_buf(c->cert, -1);
        X509 *x = PEM_read_bio_X509(bio, NULL, NULL, NULL);
        BIO_free(bio);
        if (x == NULL || SSL_CTX_use_certificate(c->ctx, x) != 1) return -1;
        X509_free(x);
    }
    if (c->key) {
        BIO *bio = BIO_new_mem_buf(c->key, -1);
        EVP_PKEY *k = PEM_read_bio_PrivateKey(bio, NULL, NULL, c->phrase ? c->phrase : "");
        BIO_free(bio);
        if (k == NULL || SSL_CTX_use_PrivateKey(c->ctx, k) != 1) return -1;
        EVP_PKEY_free(k);
    }
    if (c->verify) {
        SSL_CTX_set_verify(c->ctx, SSL_VERIFY_PEER, NULL);
        if (c->ca) {
            BIO *bio = BIO_new_mem_buf(c->ca, -1);
            X509 *x;
            while ((x = PEM_read_bio_X509(bio, NULL, NULL, NULL)) != NULL) {
                X509_STORE_add_cert(SSL_CTX_get_cert_store(c->ctx), x);
                X509_free(x);
            }
            BIO_free(bio);
            ERR_clear_error();
        } else {
            SSL_CTX_set_default_verify_paths(c->ctx);
        }
    }
    c->ssl = SSL_new(c->ctx);
    SSL_set_fd(c->ssl, c->fd);
    SSL_set_tlsext_host_name(c->ssl, host);
    if (SSL_connect(c->ssl) != 1) return -1;
    return verify_peer(env, c) ? 0 : -1;
}

/* Stops the I/O thread (from any thread but its own) and closes the connection. */
static void stop_client(Client *c) {
    if (c->running) {
        c->running = 0;
        c->stopping = 1;
        if (write(c->wake[1], "", 1) < 0) {}
        if (pthread_equal(pthread_self(), c->io)) pthread_detach(c->io);
        else pthread_join(c->io, NULL);
    }
    close_connection(c);
    c->stopping = 0;
}

JNIEXPORT jlong JNICALL Java_com_galsario_messenger_MessageClient_nativeCreate(JNIEnv *env, jobject thiz) {
    Client *c = calloc(1, sizeof(Client));
    (*env)->GetJavaVM(env, &c->vm);
    c->self = (*env)->NewGlobalRef(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    c->onData = (*env)->GetMethodID(env, cls, "onSessionData", "(JILjava/nio/ByteBuffer;)V");
    c->onStart = (*env)->GetMethodID(env, cls, "onSessionStart", "(J)V");
    c->onStop = (*env)->GetMethodID(env, cls, "onSessionStop", "(J)V");
    c->onVerify = (*env)->GetMethodID(env, cls, "onVerifyCerts", "(Ljava/nio/ByteBuffer;)Z");
    pthread_mutex_init(&c->lock, NULL);
    if (pipe(c->wake) == 0) {
        fcntl(c->wake[0], F_SETFL, O_NONBLOCK);
    }
    c->fd = -1;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeRelease(JNIEnv *env, jobject thiz, jlong h) {
    Client *c = (Client *) (intptr_t) h;
    stop_client(c);
    (*env)->DeleteGlobalRef(env, c->self);
    free(c->cert);
    free(c->key);
    free(c->phrase);
    free(c->ca);
    close(c->wake[0]);
    close(c->wake[1]);
    pthread_mutex_destroy(&c->lock);
    free(c);
}

JNIEXPORT jboolean JNICALL Java_com_galsario_messenger_MessageClient_nativeStart(JNIEnv *env, jobject thiz, jlong h,
        jstring address, jint port, jboolean secure) {
    Client *c = (Client *) (intptr_t) h;
    if (address == NULL) return JNI_FALSE;
    stop_client(c);
    const char *host = (*env)->GetStringUTFChars(env, address, NULL);
    int ok = (c->fd = connect_tcp(c, host, port)) >= 0 && (!secure || start_tls(env, c, host) == 0);
    (*env)->ReleaseStringUTFChars(env, address, host);
    if (!ok) {
        close_connection(c);
        return JNI_FALSE;
    }
    c->session++;
    c->running = 1;
    pthread_create(&c->io, NULL, io_loop, c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeStop(JNIEnv *env, jobject thiz, jlong h) {
    stop_client((Client *) (intptr_t) h);
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSend(JNIEnv *env, jobject thiz, jlong h,
        jlong session, jint chl, jobject buffer) {
    Client *c = (Client *) (intptr_t) h;
    if (!c->running || session != c->session) return;
    size_t len = (size_t) (*env)->GetDirectBufferCapacity(env, buffer);
    Msg *m = malloc(sizeof(Msg) + 8 + len);
    uint32_t header[2] = {htonl((uint32_t) chl), htonl((uint32_t) len)};
    memcpy(m->data, header, 8);
    memcpy(m->data + 8, (*env)->GetDirectBufferAddress(env, buffer), len);
    m->len = 8 + len;
    m->next = NULL;
    pthread_mutex_lock(&c->lock);
    if (c->tail) c->tail->next = m;
    else c->head = m;
    c->tail = m;
    pthread_mutex_unlock(&c->lock);
    if (write(c->wake[1], "", 1) < 0) {}
}

JNIEXPORT jbyteArray JNICALL Java_com_galsario_messenger_MessageClient_nativeGetAddress(JNIEnv *env, jobject thiz,
        jlong h, jlong session, jboolean secure, jobject info) {
    Client *c = (Client *) (intptr_t) h;
    const void *addr;
    int len, port;
    if (c->peer.ss_family == AF_INET6) {
        struct sockaddr_in6 *in6 = (struct sockaddr_in6 *) &c->peer;
        addr = &in6->sin6_addr;
        len = 16;
        port = ntohs(in6->sin6_port);
    } else {
        struct sockaddr_in *in = (struct sockaddr_in *) &c->peer;
        addr = &in->sin_addr;
        len = 4;
        port = ntohs(in->sin_port);
    }
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "port", "I"), port);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, addr);
    return result;
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSetCert(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray cert) {
    set_string(&((Client *) (intptr_t) h)->cert, dup_bytes(env, cert));
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSetKey(JNIEnv *env, jobject thiz, jlong h,
        jbyteArray key, jstring phrase) {
    Client *c = (Client *) (intptr_t) h;
    set_string(&c->key, dup_bytes(env, key));
    char *p = NULL;
    if (phrase != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, phrase, NULL);
        p = strdup(s);
        (*env)->ReleaseStringUTFChars(env, phrase, s);
    }
    set_string(&c->phrase, p);
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSetVerify(JNIEnv *env, jobject thiz, jlong h,
        jboolean verify, jbyteArray certs) {
    Client *c = (Client *) (intptr_t) h;
    c->verify = verify == JNI_TRUE;
    set_string(&c->ca, dup_bytes(env, certs));
}

JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSetDscp(JNIEnv *env, jobject thiz, jlong h,
        jint dscp) {
    ((Client *) (intptr_t) h)->dscp = dscp;
}

/* The legacy switch is kept; this stand-in has one framing only. */
JNIEXPORT void JNICALL Java_com_galsario_messenger_MessageClient_nativeSetLegacy(JNIEnv *env, jobject thiz, jlong h,
        jboolean legacy) {
    ((Client *) (intptr_t) h)->legacy = legacy == JNI_TRUE;
}
