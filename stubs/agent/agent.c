/*
 * Stand-in for the native connection agent and its JNI library: AgentLink's native methods over a
 * plain TCP connection from this process to host:connectionPort (no proxy, no helper program).
 * One respond thread dials, reads the sockets and calls back into the link objects (the
 * WindowsAgentLink): connected(), dataReceived(byte[]), closed().
 */
#include <jni.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define F(name) JNICALL Java_com_pelrara_sametime_core_util_connection_AgentLink_##name
#define LINKS 64

enum { IDLE, DIALING, OPEN, HANGUP };
static struct link { jobject peer; char host[256]; int port, fd, state; } links[LINKS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int wake[2], starts, stops;

static void poke(void) { if(write(wake[1], "", 1) < 0) perror("agent"); }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return pipe(wake) == 0 ? JNI_VERSION_1_6 : JNI_ERR;
}

/* there is no helper program to install: the library is the agent */
JNIEXPORT jboolean F(isAgentInstalled)(JNIEnv *env, jclass c, jstring app) { return JNI_TRUE; }

JNIEXPORT jstring F(getCommonFilesDir)(JNIEnv *env, jclass c)
{
    return (*env)->NewStringUTF(env, getenv("HOME") ? getenv("HOME") : "/tmp");
}

JNIEXPORT jboolean F(registerAgent)(JNIEnv *env, jclass c, jstring app, jstring path)
{
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    jboolean ok = access(p, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, path, p);
    return ok;
}

JNIEXPORT void F(initPeer)(JNIEnv *env, jobject self, jstring app, jint id, jstring host, jint serverPort,
    jstring serverName, jint connectionPort, jstring proxyServer, jint proxyPort, jboolean own,
    jstring proxyLogin, jstring proxyPassword, jboolean noTimeout, jint mode)
{
    struct link *l = &links[id % LINKS];
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    pthread_mutex_lock(&lock);
    l->peer = (*env)->NewGlobalRef(env, self);
    snprintf(l->host, sizeof l->host, "%s", h);
    l->port = connectionPort;
    l->fd = -1;
    l->state = IDLE;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, host, h);
}

static void set_state(jint id, int state)
{
    pthread_mutex_lock(&lock);
    links[id % LINKS].state = state;
    pthread_mutex_unlock(&lock);
    poke();
}

JNIEXPORT void F(connect)(JNIEnv *env, jobject self, jint id) { set_state(id, DIALING); }

JNIEXPORT void F(disconnect)(JNIEnv *env, jobject self, jint id) { set_state(id, HANGUP); }

JNIEXPORT void F(sendData)(JNIEnv *env, jobject self, jint id, jbyteArray data)
{
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    int fd = links[id % LINKS].state == OPEN ? links[id % LINKS].fd : -1;
    pthread_mutex_unlock(&lock);
    for(jsize off = 0, w = 0; fd >= 0 && off < n && w >= 0; off += w)
        w = send(fd, b + off, n - off, MSG_NOSIGNAL);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void F(destroyPeer)(JNIEnv *env, jobject self, jint id)
{
    struct link *l = &links[id % LINKS];
    pthread_mutex_lock(&lock);
    if(l->fd >= 0)
        close(l->fd);
    l->fd = -1;
    l->state = IDLE;
    (*env)->DeleteGlobalRef(env, l->peer);
    l->peer = NULL;
    pthread_mutex_unlock(&lock);
    poke();
}

JNIEXPORT void F(stopRespondTread)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    stops++;
    pthread_mutex_unlock(&lock);
    poke();
}

static int dial(const char *host, int port)
{
    struct addrinfo hints = {0}, *list, *a;
    char service[16];
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if(getaddrinfo(host, service, &hints, &list) != 0)
        return -1;
    for(a = list; a && fd < 0; a = a->ai_next)
    {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if(fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0)
        {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(list);
    return fd;
}

/* calls the link's method name: with data (a byte[] argument) when len >= 0 */
static void call(JNIEnv *env, int i, const char *name, const char *data, int len)
{
    (*env)->PushLocalFrame(env, 8);
    pthread_mutex_lock(&lock);
    jobject peer = links[i].peer ? (*env)->NewLocalRef(env, links[i].peer) : NULL;
    pthread_mutex_unlock(&lock);
    if(peer)
    {
        jclass c = (*env)->GetObjectClass(env, peer);
        if(len < 0)
            (*env)->CallVoidMethod(env, peer, (*env)->GetMethodID(env, c, name, "()V"));
        else
        {
            jbyteArray a = (*env)->NewByteArray(env, len);
            (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *)data);
            (*env)->CallVoidMethod(env, peer, (*env)->GetMethodID(env, c, name, "([B)V"), a);
        }
        if((*env)->ExceptionCheck(env))
            (*env)->ExceptionDescribe(env);
    }
    (*env)->PopLocalFrame(env, NULL);
}

/* a link that hung up or lost its socket is closed and reported once */
static void hang_up(JNIEnv *env, int i)
{
    pthread_mutex_lock(&lock);
    if(links[i].fd >= 0)
        close(links[i].fd);
    links[i].fd = -1;
    links[i].state = IDLE;
    pthread_mutex_unlock(&lock);
    call(env, i, "closed", NULL, -1);
}

JNIEXPORT void F(respondThread)(JNIEnv *env, jclass c)
{
    pthread_mutex_lock(&lock);
    int mine = starts++;
    pthread_mutex_unlock(&lock);
    for(;;)
    {
        struct pollfd p[LINKS + 1];
        int ids[LINKS + 1], n = 1, i, k;
        char buffer[4096];
        pthread_mutex_lock(&lock);
        int stopped = stops > mine;
        for(i = 0; i < LINKS; i++)
            if(links[i].state == OPEN)
            {
                p[n].fd = links[i].fd;
                p[n].events = POLLIN;
                ids[n++] = i;
            }
        pthread_mutex_unlock(&lock);
        if(stopped)
            return;
        p[0].fd = wake[0];
        p[0].events = POLLIN;
        if(poll(p, n, -1) < 0)
            continue;
        if(p[0].revents)
            read(wake[0], buffer, sizeof buffer);
        for(i = 0; i < LINKS; i++)
        {
            pthread_mutex_lock(&lock);
            int state = links[i].state;
            pthread_mutex_unlock(&lock);
            if(state == HANGUP)
                hang_up(env, i);
            else if(state == DIALING)
            {
                int fd = dial(links[i].host, links[i].port);
                pthread_mutex_lock(&lock);
                links[i].fd = fd;
                links[i].state = fd < 0 ? IDLE : OPEN;
                pthread_mutex_unlock(&lock);
                call(env, i, fd < 0 ? "closed" : "connected", NULL, -1);
            }
        }
        for(k = 1; k < n; k++)
            if(p[k].revents)
            {
                pthread_mutex_lock(&lock);
                int fd = links[ids[k]].state == OPEN ? links[ids[k]].fd : -1;
                pthread_mutex_unlock(&lock);
                ssize_t got = fd < 0 ? 0 : read(fd, buffer, sizeof buffer);
                if(got > 0)
                    call(env, ids[k], "dataReceived", buffer, got);
                else if(fd >= 0)
                    hang_up(env, ids[k]);
            }
    }
}
